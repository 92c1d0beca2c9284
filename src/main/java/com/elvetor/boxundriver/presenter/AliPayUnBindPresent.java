/*
 * Carries an Alipay unbind request, an account plus a verification code, to AliPayUnBindModel and
 * returns the outcome to AliPayUnBindView. The presenter holds no state beyond the view and the
 * model set in the constructor.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.AliPayUnBindModel;
import com.elvetor.boxundriver.model.api.AliPayUnBindApi;
import com.elvetor.boxundriver.presenter.view.AliPayUnBindView;

public class AliPayUnBindPresent extends BasePresenter {
    private AliPayUnBindView view;
    private AliPayUnBindModel model;

    public AliPayUnBindPresent(Context context, AliPayUnBindView view) {
        super(context);
        this.view = view;
        model = new AliPayUnBindModel(AliPayUnBindApi.class, this);
    }

    /**
     * 解绑支付账号
     * @param account
     * @param verifyCode
     */
    public void onUnBind(String account, String verifyCode) {
        model.onUnBind(account, verifyCode);
    }

    public void onUnBindSuccess() {
        if (view != null) {
            view.onUnBindSuccess();
        }
    }

    public void onUnBindFailed(int errCode, String message) {
        // The error code and message reach the view as given, with no mapping or retry here.
        if (view != null) {
            view.onUnBindFailed(errCode, message);
        }
    }
}
