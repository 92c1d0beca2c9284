/*
 * Callbacks reporting the outcome of unbinding an Alipay account, with a code and message on
 * failure.
 */
package com.elvetor.boxundriver.presenter.view;

public interface AliPayUnBindView {
    void onUnBindSuccess();

    void onUnBindFailed(int responseCode, String msg);
}
