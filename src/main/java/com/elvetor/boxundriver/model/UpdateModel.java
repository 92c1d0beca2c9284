/*
 * Asks the server for update information through UpdateApi. It passes the resulting
 * UpdateInfoEntity, or the error code and message, to an UpdatePresent. The request runs on an
 * RxJava I/O thread, and both callbacks run on the Android main thread.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.api.UpdateApi;
import com.elvetor.boxundriver.model.entity.UpdateInfoEntity;
import com.elvetor.boxundriver.presenter.UpdatePresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UpdateModel extends BaseModel<UpdateApi> {

    private UpdateApi updateApi = NEW_BUILDER.build().create(UpdateApi.class);

    private UpdatePresent presenter;

    /**
     * This is the only constructor, so each instance is bound to the presenter given here. If that
     * presenter is null, both callbacks do nothing.
     */
    public UpdateModel(Class<UpdateApi> serviceClass, UpdatePresent presenter){
        super(serviceClass);
        this.presenter = presenter;
    }

    public void onUpdate(){
        // The fixed string argument is the only input, so the request does not depend on the
        // current user.
        updateApi.onUpdate("androidsiji").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UpdateInfoEntity>() {
                    @Override
                    protected void onSuccess(BaseResponse<UpdateInfoEntity> baseResponse) {
                        if(presenter!=null){
                            presenter.onUpdateSuccess(baseResponse.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if(presenter!=null){
                            presenter.onUpdateFailed(code, msg);
                        }
                    }
                });
    }
}
