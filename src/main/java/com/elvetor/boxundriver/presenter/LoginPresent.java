/*
 * Submits an account and a code to LoginModel and tells LoginView whether login succeeded. A
 * failure carries only a message, no code.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.LoginModel;
import com.elvetor.boxundriver.model.api.LoginApi;
import com.elvetor.boxundriver.presenter.view.LoginView;

public class LoginPresent extends BasePresenter {
    private LoginView view;
    private LoginModel model;

    public LoginPresent(Context context, LoginView view) {
        super(context);
        this.view = view;
        model = new LoginModel(LoginApi.class, this);
    }

    /**
     * 登录
     * @param account
     * @param code
     */
    public void onLogin(String account, String code) {
        // Account and code are not checked before the call.
        model.onLogin(account, code);
    }

    public void onLoginSuccess() {
        if (view != null) {
            view.onLoginSuccess();
        }
    }

    /**
     * Named loginErr here but forwarded to the view's onLoginFail, with the message unchanged.
     */
    public void loginErr(String msg) {
        if (view != null) {
            view.onLoginFail(msg);
        }
    }
}
