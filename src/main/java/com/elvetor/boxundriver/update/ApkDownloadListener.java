/*
 * Callbacks reporting an APK download's progress, saved file path, or failure.
 */
package com.elvetor.boxundriver.update;

public interface ApkDownloadListener {
    void onApkProgressChange(int maxProgress, int currentProgress);

    void onApkDownLoadSuccess(String apkPath);

    void onApkDownLoadFailure();
}
