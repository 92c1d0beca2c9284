/*
 * Requests a phone verification code for a number and a verification type from MsgModel and
 * reports success or failure to MsgView.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.MsgModel;
import com.elvetor.boxundriver.model.api.MsgApi;
import com.elvetor.boxundriver.presenter.view.MsgView;

public class MsgPresenter extends BasePresenter {
    private MsgView view;
    private MsgModel model;

    public MsgPresenter(Context context, MsgView view) {
        super(context);
        this.view = view;
        this.model = new MsgModel(MsgApi.class, this);
    }

    /**
     * 手机验证码
     *
     * @param cellPhone
     *            手机号
     * @param type
     *            验证类型
     */
    public void checkPhone(String cellPhone, String type) {
        // The public name checkPhone maps to the model's sendRegisterMsg. type is passed through,
        // so the same call serves whichever verification type the caller gives.
        model.sendRegisterMsg(cellPhone, type);
    }

    /**
     * 获取验证码成功回调
     */
    public void onRequestMsgCodeSuccess() {
        if (view != null) {
            view.onRequestMsgCodeSuccess();
        }
    }

    /**
     * 获取验证码失败回调
     * @param errorCode
     * @param errMsg
     */
    public void onRequestMsgCodeFailed(String errorCode, String errMsg) {
        // errorCode is a String, forwarded with the message as given.
        if (view != null) {
            view.onRequestMsgCodeFailed(errorCode, errMsg);
        }
    }
}
