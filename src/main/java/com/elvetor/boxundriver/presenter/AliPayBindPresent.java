/*
 * Carries an Alipay account bind request from the screen to AliPayBindModel and returns the
 * outcome to AliPayBindView. onBind passes its three inputs through unchanged, and the success and
 * failure methods forward to the view.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.AliPayBindModel;
import com.elvetor.boxundriver.model.api.AliPayBindApi;
import com.elvetor.boxundriver.presenter.view.AliPayBindView;

public class AliPayBindPresent extends BasePresenter {
    private AliPayBindView view;
    private AliPayBindModel model;

    public AliPayBindPresent(Context context, AliPayBindView view) {
        super(context);
        this.view = view;
        model = new AliPayBindModel(AliPayBindApi.class, this);
    }

    /**
     * 绑定支付账号
     * @param account
     * @param realName
     * @param checkCode
     */
    public void onBind(String account, String realName, String checkCode) {
        model.onBind(account, realName, checkCode);
    }

    public void onBindSuccess() {
        // Skipped when the constructor got a null view. The inherited destroy clears only context,
        // so the view stays set after it.
        if (view != null) {
            view.onBindSuccess();
        }
    }

    public void onBindFailed(int errCode, String message) {
        if (view != null) {
            view.onBindFailed(errCode, message);
        }
    }
}
