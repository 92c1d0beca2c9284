/*
 * Base for framework fragments whose host must be a BaseActivity, through which they reach the
 * application's managers. Unless onCreateView is overridden, the view is a placeholder that shows
 * the class name. After the view is created, ViewInjecter injects into the fragment. The
 * permission flow mirrors BaseActivity, but uses the fragment's own requestPermissions, so results
 * arrive at this fragment's onRequestPermissionsResult and its onPermission hook.
 */
package com.elvetor.boxundriver.core.app;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.model.entity.Permission;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * 无权限列表
     */
    private List<String> deniedPermissions = new ArrayList<>();

    protected BaseActivity getBaseActivity() {
        // A detached fragment has a null activity, which fails instanceof, so this throws the same
        // ClassCastException as a wrong host type.
        if (!(this.getActivity() instanceof BaseActivity)) {
            throw new ClassCastException("Activity 必须继承自 BaseActivity");
        }
        return (BaseActivity) this.getActivity();
    }

    public <V extends BaseManager> V getManager(Class<V> c) {
        return getBaseActivity().getMyApplication().getManager(c);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view only; subclasses inflate their real layout by overriding this.
        TextView tv = new TextView(getBaseActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText(this.getClass().getSimpleName());
        return tv;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclasses that override onViewCreated must call super, or injection does not run for
        // their view.
        super.onViewCreated(view, savedInstanceState);
        // 通过ViewInjecter对当前Fragment进行注入
        ViewInjecter.inject(this, view);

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
        // When detached, the check stops with an empty list; it neither requests anything nor
        // calls onPermission.
        if (getActivity() == null) return;
        for (int i = 0; i < permission.length; i++) {
            int p = ActivityCompat.checkSelfPermission(getActivity(), permission[i]);
            if (p != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission[i]);
            }
        }
        if (deniedPermissions.size() != 0) {
            try {
                // Called on the fragment, so the result is routed back here rather than to the
                // activity; toArray gives an exact-size array because the list is non-empty.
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
        // Same all-or-nothing rule as BaseActivity: one denied result, or an empty array, means no
        // onPermission call.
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
            Toast.makeText(getActivity(), getString(R.string.permission_title), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * No-op hook; override it to continue once the requested group is granted.
     */
    protected void onPermission(int requestCode) {

    }
}
