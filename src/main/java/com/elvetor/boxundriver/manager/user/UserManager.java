/*
 * Loads the current user once, when the manager is created, from the private preferences file
 * "user_info" under the key "current_user". If nothing is stored or the JSON cannot be parsed, it
 * falls back to an empty user. getUserInfo returns whatever was loaded, and CacheManager uses that
 * user's name to pick its store. Change listeners are kept in a plain list.
 */
package com.elvetor.boxundriver.manager.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetor.boxundriver.core.app.BaseManager;
import com.elvetor.boxundriver.core.app.MyApplication;
import com.elvetor.boxundriver.core.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserManager extends BaseManager {
    /**
     * Stays null until onCreate runs; after that it always holds either the parsed user or an
     * empty one.
     */
    private UserInfo userInfo;
    /**
     * Duplicates are allowed, and unregistering removes only the first matching entry, as
     * ArrayList.remove does.
     */
    private List<OnUserChangeListener> onUserChangeListeners = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(MyApplication application) {
        this.sharedPreferences = application.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The null default tells "nothing ever saved" apart from stored text, so only the second
        // case is parsed.
        String json = this.sharedPreferences.getString("current_user", null);
        if(json == null){
            this.userInfo = UserInfo.createEmpty();
        }else{
            try {
                this.userInfo = JsonUtils.changeJsonObject(json, UserInfo.class);
            } catch (JSONException e) {
                // A bad saved value is logged and treated as no user instead of stopping startup.
                e.printStackTrace();
                this.userInfo = UserInfo.createEmpty();
            }
        }
    }

    public void registOnUserChangeListener(OnUserChangeListener onUserChangeListener){
        this.onUserChangeListeners.add(onUserChangeListener);
    }

    public void unregistOnUserChangeListener(OnUserChangeListener onUserChangeListener){
        this.onUserChangeListeners.remove(onUserChangeListener);
    }

    public UserInfo getUserInfo(){
        return this.userInfo;
    }
}
