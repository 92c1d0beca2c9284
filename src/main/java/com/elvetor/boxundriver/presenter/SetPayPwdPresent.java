package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.SetPayPwdModel;
import com.elvetor.boxundriver.model.api.SetPayPwdApi;
import com.elvetor.boxundriver.presenter.view.SetPayPwdView;

/**
 * Presenter that sets the payment password. The repeated password is sent along with the new one.
 */
public class SetPayPwdPresent extends BasePresenter {
    private SetPayPwdView view;
    private SetPayPwdModel model;

    public SetPayPwdPresent(Context context, SetPayPwdView view) {
        super(context);
        this.view = view;
        model = new SetPayPwdModel(SetPayPwdApi.class, this);
    }

    /**
     * 调用接口，设置支付密码
     * @param pwd 密码
     * @param rePwd 确认密码
     */
    public void onSet(String pwd, String rePwd) {
        // Both values go to the model unchanged. Failures come back with a string code.
        model.onSet(pwd, rePwd);
    }

    public void onSetSuccess() {
        if (view != null) {
            view.onSetSuccess();
        }
    }

    public void onSetFailed(String code, String result) {
        if (view != null) {
            view.onSetFailed(code, result);
        }
    }
}
