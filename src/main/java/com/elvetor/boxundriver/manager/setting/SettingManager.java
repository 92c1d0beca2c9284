package com.elvetor.boxundriver.manager.setting;

import com.elvetor.boxundriver.core.app.BaseManager;
import com.elvetor.boxundriver.core.app.MyApplication;

/**
 * Registered by MyApplication; the app keeps no settings of its own yet.
 */
public class SettingManager extends BaseManager {

    public SettingManager() {
        super();
    }

    @Override
    protected void onCreate(MyApplication application) {
    }
}
