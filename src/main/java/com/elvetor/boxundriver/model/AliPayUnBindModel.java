/*
 * Sends an unbind request for a caller-supplied id together with the current user's phone from
 * Me.info() and a verification code. The call runs on the io scheduler and its result is delivered
 * on the main thread to the presenter's onUnBindSuccess or onUnBindFailed. As in the bind model,
 * the request uses an instance built from NEW_BUILDER rather than the inherited api.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.api.AliPayUnBindApi;
import com.elvetor.boxundriver.model.entity.BaseEntity;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.AliPayUnBindPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AliPayUnBindModel extends BaseModel<AliPayUnBindApi> {
    private AliPayUnBindApi aliPayUnBindApi = NEW_BUILDER.build().create(AliPayUnBindApi.class);
    /**
     * May be null; both callbacks check it first.
     */
    private AliPayUnBindPresent presenter;

    public AliPayUnBindModel(Class<AliPayUnBindApi> aliPayUnBindApiClass, AliPayUnBindPresent presenter) {
        super(aliPayUnBindApiClass);
        this.presenter = presenter;
    }

    public void onUnBind(String id, final String verifyCode){
        String aliPhone = Me.info().phone;
        // The same id is passed as both the first and second argument, while the phone is read at
        // call time.
        aliPayUnBindApi.onUnBind(id, id, aliPhone, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseEntity>() {
                    @Override
                    protected void onSuccess(BaseResponse<BaseEntity> response) {
                        // The response body is ignored; only success is reported.
                        if (null != presenter) presenter.onUnBindSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (null != presenter) presenter.onUnBindFailed(code,msg);
                    }
                });

    }
}
