/*
 * Sends a bind request built from the caller's account, name and code plus the current user's id
 * and phone taken from Me.info(). The call runs on the io scheduler and its result is delivered on
 * the Android main thread to the presenter's onBindSuccess or onBindFailed. The request goes
 * through a separate API instance built from NEW_BUILDER, not through the api field that
 * BaseModel's constructor created from BUILDER.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.api.AliPayBindApi;
import com.elvetor.boxundriver.model.entity.BaseEntity;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.AliPayBindPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AliPayBindModel extends BaseModel<AliPayBindApi> {
    /**
     * Field initializers run after the super constructor, so this instance is built after
     * BaseModel has already created its own api.
     */
    private AliPayBindApi aliPayBindApi = NEW_BUILDER.build().create(AliPayBindApi.class);
    /**
     * May be null; each callback checks it before calling it.
     */
    private AliPayBindPresent presenter;

    public AliPayBindModel(Class<AliPayBindApi> aliPayBindApiClass, AliPayBindPresent presenter) {
        super(aliPayBindApiClass);
        this.presenter = presenter;
    }

    public void onBind(final String account ,final String realName , final String verifyCode){
        // The id and phone are read from Me.info() at the moment of the call, and the second API
        // argument is always the literal "1".
        final String id = Me.info().id;
        String aliPhone = Me.info().phone;
        aliPayBindApi.onBind(id, "1", account, realName, verifyCode, aliPhone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseEntity>() {
                    @Override
                    protected void onSuccess(BaseResponse<BaseEntity> response) {
                        // The response body is not read; only the fact of success is passed on.
                        if (null != presenter) presenter.onBindSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (null != presenter) presenter.onBindFailed(code,msg);
                    }
                });

    }
}
