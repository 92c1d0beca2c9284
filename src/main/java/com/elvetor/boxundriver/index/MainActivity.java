/*
 * Main screen that switches between a home and a profile fragment through a bottom radio group,
 * and drives the app update flow. On creation it starts an update check through UpdatePresent. A
 * successful check with a newer version shows a version dialog, whose update action hands the
 * download URL to VersionUpdateManager, which later calls openApkInstall with the saved file. A
 * failed check offers a retry or closes the screen. Installing may detour through the
 * unknown-sources settings screen and then resume in onActivityResult.
 */
package com.elvetor.boxundriver.index;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.core.app.BaseFragment;
import com.elvetor.boxundriver.core.viewinject.FindViewById;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.elvetor.boxundriver.dialog.TipDlg;
import com.elvetor.boxundriver.dialog.VersionInfoDlg;
import com.elvetor.boxundriver.model.AutoTypeModel;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.UpdateInfoEntity;
import com.elvetor.boxundriver.presenter.UpdatePresent;
import com.elvetor.boxundriver.presenter.view.UpdateView;
import com.elvetor.boxundriver.update.DownloadSuccess;
import com.elvetor.boxundriver.update.VersionUpdateManager;
import com.elvetor.boxundriver.view.fragment.HomeFragment;
import com.elvetor.boxundriver.view.fragment.MeFragment;

import java.io.File;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, VersionInfoDlg.OnOperationListener, UpdateView, TipDlg.OnOperationListener,DownloadSuccess {

    /**
     * Presenter that runs the update check and reports back through the UpdateView callbacks this
     * class implements.
     */
    private UpdatePresent uPresent;
    @FindViewById(R.id.bottom_menus)
    private RadioGroup bottom_menus;
    @FindViewById(R.id.index_menu)
    private RadioButton index_menu;
    @FindViewById(R.id.profile_menu)
    private RadioButton profile_menu;
    @FindViewById(R.id.home_box)
    private RelativeLayout home_box;
    private FragmentManager fragmentManager;
    /**
     * Holds the transaction opened in onCheckedChanged; onShowHome, onShowMe and the add and hide
     * helpers all write into it, so they may only run between that begin and commit.
     */
    protected FragmentTransaction mTransaction;
    /**
     * Created lazily on first selection and then kept, so switching tabs hides and shows them
     * instead of recreating them, which keeps their state.
     */
    protected BaseFragment homeFrg;
    protected BaseFragment meFrg;

    private VersionInfoDlg versionInfoDlg;
    private String stationId;
    private AutoTypeModel model;
    private TipDlg tipDlg;
    /**
     * Set in onUpdateSuccess and read in onUpdate for the download URL.
     */
    private UpdateInfoEntity updateInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fills the @FindViewById fields; it must follow setContentView so the ids exist, and must
        // precede initUI, which uses them.
        ViewInjecter.inject(this);
        fragmentManager = getFragmentManager();
        stationId = Me.info().stationId;
        initUI();
    }

    private void initUI() {
        uPresent = new UpdatePresent(this, this);
        // Starts the update check. The result arrives later in onUpdateSuccess or onUpdateFailed.
        uPresent.onUpdate();

        model = AutoTypeModel.getModel();
        model.loadAutoType();
        model.loadSubItems();

        bottom_menus.setOnCheckedChangeListener(this);

        // The click checks the home button and fires onCheckedChanged, which builds the first tab,
        // so it has to come after the listener is set.
        index_menu.performClick();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mTransaction = fragmentManager.beginTransaction();
        // Hides whichever fragments already exist so only the chosen one stays visible, e.g.
        // switching to profile hides home, then adds or shows the profile fragment.
        hideFragments();
        switch (checkedId) {
            case R.id.index_menu:
                onShowHome();
                break;
            case R.id.profile_menu:
                onShowMe();
                break;
        }
        mTransaction.commit();
    }

    protected void onShowHome() {
        // The first visit adds a new fragment into home_box; later visits only show the existing
        // one.
        if (homeFrg == null) {
            homeFrg = HomeFragment.newInstance(null);
            addHome();
        } else {
            mTransaction.show(homeFrg);
        }
    }

    protected void onShowMe() {
        if (meFrg == null) {
            meFrg = MeFragment.newInstance(null);
            addMe();
        } else {
            mTransaction.show(meFrg);
        }
    }


    protected void addHome() {
        mTransaction.add(R.id.home_box, homeFrg);
    }

    protected void addMe() {
        mTransaction.add(R.id.home_box, meFrg);
    }

    private void hideFragments() {
        if (homeFrg != null)
            mTransaction.hide(homeFrg);

        if (meFrg != null)
            mTransaction.hide(meFrg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void onVersionDlg(String versionStr, String content) {
        // The dialog is built once and reused, with this activity as its listener.
        if (versionInfoDlg == null) {
            versionInfoDlg = new VersionInfoDlg(this);
            versionInfoDlg.setListener(this);
        }
        // It cannot be cancelled by back or by an outside touch, so the user must pick one of its
        // actions.
        versionInfoDlg.setCancelable(false);
        versionInfoDlg.setCanceledOnTouchOutside(false);
        versionInfoDlg.show(versionStr, content);
    }

    /**
     * Kept as a field so the download manager stays referenced while it works.
     */
    VersionUpdateManager manager;
    @Override
    public void onUpdate() {
        // updateInfoEntity is non-null here, because the version dialog offering this action is
        // only shown from onUpdateSuccess after the field is assigned.
        manager = new VersionUpdateManager(this,this);
        manager.setDOWNLOAD_URL(updateInfoEntity.getDownUrl());
        manager.startDoanloadAndShowDialog(this);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNoUpdate() {
        finish();
    }

    @Override
    public void onUpdateSuccess(UpdateInfoEntity info) {
        this.updateInfoEntity = info;
        // Only a reported version code above 13 leads to the version dialog; otherwise the check
        // ends silently and the current screen stays.
        if (info.getVersionCode() > 13) {
            onVersionDlg(info.getVersion(), info.getContent());
        }
    }


    @Override
    public void onUpdateFailed(int errorCode, String msg) {
        // A new dialog for each failure: ok repeats the check, cancel closes the screen, and it
        // cannot be dismissed any other way.
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle("更新检测失败");
        dlg.setSummary("更新检测失败，请重新检测更新.");
        dlg.setOkTitle("重新检测");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                uPresent.onUpdate();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it always asks first
        // through a reused TipDlg.
        if (tipDlg == null) {
            tipDlg = new TipDlg(this);
            tipDlg.setListener(this);
        }
        tipDlg.show("确认退出程序吗？");
    }

    @Override
    public void onOk() {//退出app
        // Calling System.exit(0) after finish ends the whole process, not just this activity.
        finish();
        System.exit(0);
    }

    private String apkLocal;

    @Override
    public void openApkInstall(String apkLocalPath) {
        // Saved so onActivityResult can retry the same file once the install permission is
        // granted.
        apkLocal = apkLocalPath;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkLocalPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //加这句才能允许别人调用该应用
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数三,(必须在xml中配置)
            Uri content_url = FileProvider.getUriForFile(getApplicationContext(), "com.elvetor.boxundriver.fileProvider", file);
            intent.setDataAndType(content_url, "application/vnd.android.package-archive");

            // From Android O the app also needs permission to request installs; without it the
            // user is sent to settings and this call stops, to be resumed from onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    startInstallPermissionSettingActivity();
                    return;
                } else {
                    startActivity(intent);
                    finish();
                }
            } else {
                startActivity(intent);
                finish();
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkLocalPath)), "application/vnd.android.package-archive");
            startActivity(intent);
            finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Request code 1 is the value onActivityResult checks for before retrying the install.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no result, so the install resumes once the permission is
        // granted there; backing out without granting does nothing further.
        if (1 == requestCode && getPackageManager().canRequestPackageInstalls()) {
            openApkInstall(apkLocal);
        }
    }
}
