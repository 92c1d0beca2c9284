/*
 * Coordinates a single APK download for the app update and fans its events out to any number of
 * listeners. downLoadApk registers a listener and, if no download is running, requests storage
 * permissions through RxPermissions and starts an ApkDownloadTask that writes to a fixed file
 * under external storage. The internal downloadProgressListener forwards each event to all
 * registered listeners, clears them when the download ends, and on success hands the path to
 * DownloadSuccess for installation. startDoanloadAndShowDialog adds a progress dialog as one such
 * listener.
 */
package com.elvetor.boxundriver.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;

import com.elvetor.boxundriver.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class VersionUpdateManager {

    Context context;
    private String DOWNLOAD_URL;
    /**
     * Relative to the external storage root, so each download overwrites the same file.
     */
    private static final String APK_PATH = "download/boxundriver.apk";
    public String getDOWNLOAD_URL() {
        return DOWNLOAD_URL;
    }
    /**
     * Must be set before downLoadApk starts a task; the URL is read when permission is granted,
     * and a null URL makes the ApkDownloadTask constructor throw.
     */
    public void setDOWNLOAD_URL(String DOWNLOAD_URL) {
        this.DOWNLOAD_URL = DOWNLOAD_URL;
    }
    private DownloadSuccess downloadSuccess;

    public VersionUpdateManager(Context context,DownloadSuccess downloadSuccess){
        this.context=context;
        this.downloadSuccess=downloadSuccess;

    }

    /**
     * Passed to every ApkDownloadTask, so its callbacks arrive on the main thread through the
     * task's Handler.
     */
    private ApkDownloadListener downloadProgressListener=new ApkDownloadListener() {
        @Override
        public void onApkProgressChange(int maxProgress, int currentProgress) {
            for (ApkDownloadListener currentListener : apkDownloadListeners) {
                currentListener.onApkProgressChange(maxProgress, currentProgress);
            }
        }

        @Override
        public void onApkDownLoadSuccess(String apkPath) {
            // Reset before notifying so isDownloading() already reports false inside the
            // callbacks.
            isDownloading=false;
            for (ApkDownloadListener currentListener : apkDownloadListeners) {
                currentListener.onApkDownLoadSuccess(apkPath);
            }
            // This download is over: its listeners (and their dialogs) are not kept for the next.
            apkDownloadListeners.clear();

            // Installation is requested after listeners are notified, even when none were
            // registered.
            downloadSuccess.openApkInstall(apkPath);
        }

        @Override
        public void onApkDownLoadFailure() {
            isDownloading=false;
            for (ApkDownloadListener currentListener : apkDownloadListeners) {
                currentListener.onApkDownLoadFailure();
            }
            // Failure has no install step; the list is emptied the same way as on success.
            apkDownloadListeners.clear();
        }
    };

    /**
     * Listeners for the current download; a listener added twice is called twice.
     */
    private List<ApkDownloadListener> apkDownloadListeners= new ArrayList<>();

    public void removeApkDownloadListener(ApkDownloadListener apkDownloadListener) {
        apkDownloadListeners.remove(apkDownloadListener);
    }


    private boolean isDownloading = false;

    public boolean isDownloading(){
        return isDownloading;
    }


    /**
     * Callers arriving while isDownloading is true only join the listener list, so one task serves
     * all of them.
     */
    public void downLoadApk(final ApkDownloadListener apkDownloadListener) {

        apkDownloadListeners.add(apkDownloadListener);
        if(!isDownloading){
            isDownloading = true;
            // Resolves to a fixed path, for example <external root>/download/boxundriver.apk.
            final File file = new File(Environment.getExternalStorageDirectory(), APK_PATH);
            RxPermissions.getInstance(context)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean permission) {
                            // Denial shows a toast and exits the process, so isDownloading is
                            // never reset on that path.
                            if (permission) {
                                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(downloadProgressListener, DOWNLOAD_URL, file.getAbsolutePath());
                                apkDownloadTask.start();
                            } else {
                                ToastUtils.showToast(context, "请求权限失败");
                                // At least one permission is denied
                                System.exit(0);
                            }
                        }
                    });

        }
    }



    public void startDoanloadAndShowDialog(Context context) {

        // Max starts at 100 until the first progress report replaces it with kilobytes.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        ApkDownloadListener apkDownloadListener=new ApkDownloadListener() {
            @Override
            @SuppressLint("NewApi")
            public void onApkProgressChange(int maxProgress, int currentProgress) {
                if (progressDialog.isShowing()) {
                    // Sizes are shown in KB: 2,048,000 of 5,120,000 bytes displays as
                    // 2000KB/5000KB, and a -1 content length gives a max of 0.
                    progressDialog.setMax(maxProgress / 1024);
                    progressDialog.setProgress(currentProgress / 1024);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        progressDialog.setProgressNumberFormat("%dKB/%dKB");
                    }
                }
            }
            @Override
            public void onApkDownLoadSuccess(String apkPath) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            }
            @Override
            public void onApkDownLoadFailure() {
                // Failure exits the app only while the dialog is still showing; once it has been
                // dismissed the event is ignored.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    ToastUtils.showToast(context, "下载失败，请稍后再试...");
                    System.exit(0);
                }
            }
        };
        downLoadApk(apkDownloadListener);
        // Registered after downLoadApk; because the dialog is not cancelable by the user, this
        // runs only if cancel() is called on it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeApkDownloadListener(apkDownloadListener);
            }
        });

        progressDialog.show();

    }

}
