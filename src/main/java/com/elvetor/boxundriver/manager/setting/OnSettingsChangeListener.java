/*
 * Callback contract for a setting change, giving the key and its new string value.
 */
package com.elvetor.boxundriver.manager.setting;

public interface OnSettingsChangeListener {

    void onSettingsChage(String key, String newVal);
}
