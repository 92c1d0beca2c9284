package com.elvetor.boxundriver.http.response;

/**
 * Envelope {"state": ..., "message": ...}. BXObserver counts state "success" or "200" as success.
 */
public class BXResponse {

    private String state;
    private String message;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
