/*
 * Deposit and check each report success, or a string code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

/**
 * 存取保证金
 */
public interface DepositView {
    void onDepositSuccess();
    void onDepositFailed(String code, String msg);
    void onCheckSuccess();
    void onCheckFailed(String code, String msg);
}
