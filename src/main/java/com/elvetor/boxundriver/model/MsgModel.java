/*
 * Asks the server to send a message code to a phone number and reports success or failure to a
 * MsgPresenter on the Android main thread. The request runs on an io thread through the model's
 * own msgApi field, and each callback checks the presenter for null before calling it.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.model.api.MsgApi;
import com.elvetor.boxundriver.presenter.MsgPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MsgModel extends BaseModel<MsgApi> {
    /**
     * Created from the inherited NEW_BUILDER with the MsgApi class literal for every instance,
     * independent of the class handed to the constructor.
     */
    private MsgApi msgApi = NEW_BUILDER.build().create(MsgApi.class);
    private MsgPresenter msgPresenter;

    public MsgModel(Class<MsgApi> clazz, MsgPresenter msgPresenter) {
        super(clazz);
        this.msgPresenter = msgPresenter;
    }

    /**
     * Phone and type go to the endpoint unchanged, and each call subscribes right away and starts
     * a separate request.
     */
    public void sendRegisterMsg(String phone, String type) {
        msgApi.sendRegisterMsg(phone, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse response) {
                        // The response body is not read; only the fact of success reaches the
                        // presenter.
                        if (msgPresenter != null) msgPresenter.onRequestMsgCodeSuccess();
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        // Code and message arrive as strings from BXObserver and are forwarded
                        // unchanged.
                        if (msgPresenter != null)
                            msgPresenter.onRequestMsgCodeFailed(code, msg);
                    }
                });
    }
}
