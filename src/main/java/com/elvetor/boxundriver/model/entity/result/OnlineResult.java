/*
 * Read-only online state where only status 1 means online and duration counts milliseconds.
 */
package com.elvetor.boxundriver.model.entity.result;

/**
 * 在线状态：status 1 在线，其他离线；duration 为在线时长（毫秒）。
 */
public class OnlineResult {
    private int status;
    private long duration;

    public int getStatus() {
        return status;
    }

    public long getDuration() {
        return duration;
    }
}
