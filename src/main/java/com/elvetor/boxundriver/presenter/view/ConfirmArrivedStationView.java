/*
 * Success and failure callbacks for confirming arrival at a station; failure gives an int code and
 * message.
 */
package com.elvetor.boxundriver.presenter.view;

public interface ConfirmArrivedStationView {
    void onConfirmArrivedSuccess();
    void onConfirmArrivedFailed(int code, String msg);
}
