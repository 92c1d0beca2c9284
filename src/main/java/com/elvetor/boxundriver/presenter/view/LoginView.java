/*
 * Login outcome callbacks; failure passes only a message, with no code.
 */
package com.elvetor.boxundriver.presenter.view;

public interface LoginView {
    void onLoginSuccess();

    void onLoginFail(String msg);
}
