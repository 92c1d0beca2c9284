/*
 * Reply envelope for the inspection service: errcode and errmsg plus a payload of type T. It is
 * filled and read through plain setters and getters.
 */
package com.elvetor.boxundriver.http.response;

/**
 * Envelope {"errcode": ..., "errmsg": ..., "result": ...}. InspectBaseObserver counts only errcode
 * 200 as success.
 */
public class InspectBaseResponse<T> {

    /**
     * Defaults to 0 until set, which is not the one success value, so an unset envelope counts as
     * a failure.
     */
    private int errcode;
    private String errmsg;
    private T result;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
