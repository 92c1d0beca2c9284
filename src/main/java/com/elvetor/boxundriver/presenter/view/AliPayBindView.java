/*
 * Callbacks reporting an Alipay account binding result, where failure carries a code and message.
 */
package com.elvetor.boxundriver.presenter.view;

public interface AliPayBindView {
    void onBindSuccess();

    void onBindFailed(int responseCode, String msg);
}
