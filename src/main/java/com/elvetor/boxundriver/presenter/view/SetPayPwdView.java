/*
 * Set outcome callbacks; failure passes a string code, not an int.
 */
package com.elvetor.boxundriver.presenter.view;

/**
 * 设置钱包密码
 */
public interface SetPayPwdView {
    void onSetSuccess();
    void onSetFailed(String code, String msg);
}
