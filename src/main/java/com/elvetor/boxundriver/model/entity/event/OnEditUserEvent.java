/*
 * Immutable outcome of a profile edit: code and msg are fixed in the constructor and only read
 * afterwards.
 */
package com.elvetor.boxundriver.model.entity.event;

/**
 * 资料修改结果：code 1 成功，其他失败并带 msg。
 */
public class OnEditUserEvent {
    private final int code;
    private final String msg;

    public OnEditUserEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
