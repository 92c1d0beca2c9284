/*
 * Sends a phone number and a message code to the check endpoint on an io thread and reports the
 * outcome to a MsgCheckPresent on the Android main thread. The constructor stores the presenter,
 * and onCheck sends the request through the msgCheckApi field.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.model.api.MsgCheckApi;
import com.elvetor.boxundriver.presenter.MsgCheckPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MsgCheckModel extends BaseModel<MsgCheckApi> {
    /**
     * Built from the inherited NEW_BUILDER with the MsgCheckApi class literal when each model is
     * created, whatever class the constructor receives; onCheck sends only through this field.
     */
    private MsgCheckApi msgCheckApi = NEW_BUILDER.build().create(MsgCheckApi.class);
    private MsgCheckPresent presenter;

    public MsgCheckModel(Class<MsgCheckApi> clazz, MsgCheckPresent presenter) {
        super(clazz);
        this.presenter = presenter;
    }

    /**
     * Each call subscribes at once and issues its own request; the caller learns the outcome only
     * through the presenter callbacks.
     */
    public void onCheck(String phone, String msgCode) {
        msgCheckApi.onCheck(phone, msgCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse response) {
                        // With a null presenter both callbacks do nothing, so the request still
                        // runs but its outcome is dropped.
                        if (presenter != null) presenter.onCheckSuccess();
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        if (presenter != null) presenter.onCheckFailed(code, msg);
                    }
                });
    }
}
