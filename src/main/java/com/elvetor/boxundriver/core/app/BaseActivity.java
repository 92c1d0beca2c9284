/*
 * Base activity that reports pause and resume to Umeng analytics and exposes the application's
 * shared handler and manager registry. It also runs a permission flow. A subclass calls
 * requestMyPermissions with a code from 1001 to 1005, which picks a permission group, and only the
 * group's missing permissions are requested. onPermission(code) is called right away when nothing
 * is missing, or later from onRequestPermissionsResult when every result is granted; otherwise a
 * toast is shown. Any other code does nothing.
 */
package com.elvetor.boxundriver.core.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.manager.user.UserInfo;
import com.elvetor.boxundriver.manager.user.UserManager;
import com.elvetor.boxundriver.model.entity.Permission;
import com.elvetor.boxundriver.utils.CurrentNetWorkState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * 无权限列表
     */
    private List<String> deniedPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    public final MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    /**
     * This main-looper handler is shared by the whole app, so runnables posted to it outlive the
     * activity unless they are removed.
     */
    protected final Handler getHandler() {
        return MyApplication.getHandler();
    }

    /**
     * Looked up by class name in MyApplication; it returns null for an unregistered class, or in a
     * process where the managers were never created.
     */
    public <V extends BaseManager> V getManager(Class<V> c) {
        return getMyApplication().getManager(c);
    }

    protected UserInfo getUserInfo(){
        return getManager(UserManager.class).getUserInfo();
    }

    public boolean hasNetWork() {
        return CurrentNetWorkState.isNetworkConnected(this);
    }

    /**
     * request permission
     */
    protected void requestMyPermissions(int requestCode) {
        switch (requestCode) {
            case 1001: {
                checkMyPermission(requestCode, Permission.COMMON);
            }
            break;
            case 1002: {
                checkMyPermission(requestCode, Permission.LOCATION);
            }
            break;
            case 1003: {
                checkMyPermission(requestCode, Permission.PHOTO);
            }
            break;
            case 1004: {
                checkMyPermission(requestCode, Permission.STORE);
            }
            break;
            case 1005: {
                checkMyPermission(requestCode, Permission.CALL);
            }
            break;
            default:
                break;
        }
    }

    private final void checkMyPermission(int requestCode, final String[] permission) {
        deniedPermissions.clear();
        if (getActiviry() == null) return;
        for (int i = 0; i < permission.length; i++) {
            int p = ActivityCompat.checkSelfPermission(getActiviry(), permission[i]);
            if (p != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission[i]);
            }
        }
        if (deniedPermissions.size() != 0) {
            try {
                // The list has at least one entry here, so toArray returns an array of exactly its
                // size with no null slot; the same request code comes back in
                // onRequestPermissionsResult.
                requestPermissions(deniedPermissions.toArray(new String[1]), requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onPermission(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted; for example [GRANTED, DENIED] leaves this false, so the
        // toast shows and onPermission is not called.
        boolean granted = true;
        if (grantResults.length > 0) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        } else {
            // Empty arrays mean the request was interrupted or cancelled: nothing was granted.
            granted = false;
        }
        if (granted) {
            onPermission(requestCode);
        } else {
            Toast.makeText(getActiviry(), getString(R.string.permission_title), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * No-op hook; subclasses override it and switch on the request code to continue once the group
     * is granted.
     */
    protected void onPermission(int requestCode) {

    }

    /**
     * Returns this activity, which lets anonymous inner classes such as Runnables pass it as a
     * Context.
     */
    public BaseActivity getActiviry() {
        return BaseActivity.this;
    }
}
