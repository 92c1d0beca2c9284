/*
 * Generic reply envelope holding an integer code, a message and a payload whose type T is chosen
 * by the caller. Values are filled through the setters.
 */
package com.elvetor.boxundriver.http.response;

/**
 * Envelope {"code": ..., "msg": ..., "result": ...}. BaseObserver counts code 0 or 200 as success.
 */
public class BaseResponse<T> {

    /**
     * An int field defaults to 0 until it is set.
     */
    private int code;
    private String msg;
    private T result;

    public BaseResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Includes result through its own toString, so the output is only as detailed as the
        // payload class makes it.
        return "BaseResponse{code=" + code + ", msg='" + msg + "', result=" + result + "}";
    }
}
