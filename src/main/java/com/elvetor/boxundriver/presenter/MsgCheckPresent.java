/*
 * Sends a phone number and a verification code to MsgCheckModel for checking and reports the
 * result to MsgCheckView. A failure carries a String code plus a result text.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.MsgCheckModel;
import com.elvetor.boxundriver.model.api.MsgCheckApi;
import com.elvetor.boxundriver.presenter.view.MsgCheckView;

public class MsgCheckPresent extends BasePresenter {
    private MsgCheckView view;
    private MsgCheckModel model;

    public MsgCheckPresent(Context context, MsgCheckView view) {
        super(context);
        this.view = view;
        model = new MsgCheckModel(MsgCheckApi.class, this);
    }

    /**
     * 调用接口，验证码校验
     * @param phone
     * @param code
     */
    public void onCheck(String phone, String code) {
        // No format check on the phone or the code happens here; both go to the model unchanged.
        model.onCheck(phone, code);
    }

    public void onCheckSuccess() {
        if (view != null) {
            view.onCheckSuccess();
        }
    }

    public void onCheckFailed(String code, String result) {
        // The error code stays a String from end to end.
        if (view != null) {
            view.onCheckFailed(code, result);
        }
    }
}
