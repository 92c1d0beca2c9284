package com.elvetor.boxundriver.update;

public interface DownloadSuccess {
    /**
     * 安装APK
     * @param file
     */
    void openApkInstall(String file);
}
