/*
 * Result of a version check: a numeric versionCode for comparison, a display version, release
 * notes and a download url, all read only through getters.
 */
package com.elvetor.boxundriver.model.entity;

/**
 * 版本检测结果。
 */
public class UpdateInfoEntity {
    private int versionCode;
    private String version;
    private String content;
    private String downUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getDownUrl() {
        return downUrl;
    }
}
