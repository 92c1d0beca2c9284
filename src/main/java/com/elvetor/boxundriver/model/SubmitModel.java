/*
 * Sends the driver's profile and station choice to the server through SubmitApi and reports each
 * outcome to a SubmitPresenter. Requests run on an RxJava I/O thread, with callbacks on the
 * Android main thread. Both methods take the user id from Me.info(). submitProfile first writes
 * that id into the shared Worker object, so the profile sent carries the current user's id.
 * Instances from getModel have no presenter, so their results are dropped.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.SubmitApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.Worker;
import com.elvetor.boxundriver.model.entity.result.IDResult;
import com.elvetor.boxundriver.presenter.SubmitPresenter;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SubmitModel extends BaseModel<SubmitApi> {

    private static SubmitModel model;

    /**
     * Creates one shared instance on the first call; every later call returns that same object.
     */
    public static SubmitModel getModel() {
        if (model == null) {
            model = new SubmitModel(SubmitApi.class);
        }
        return model;
    }

    public SubmitModel(Class<SubmitApi> serviceClass) {
        super(serviceClass);
    }

    public SubmitModel(Class<SubmitApi> serviceClass, SubmitPresenter presenter) {
        super(serviceClass);
        this.presenter = presenter;
    }

    private SubmitApi submitApi = NEW_BUILDER.build().create(SubmitApi.class);

    private SubmitPresenter presenter;

    /**
     * Declared final, so subclasses cannot replace it. The Worker singleton must already hold the
     * other profile fields; this method only sets the user id, logs the whole object as JSON and
     * posts it.
     */
    public final void submitProfile() {
        Worker.getWorker().setUserId(Me.info().id);
        LogUtils.d("提交审核：" + new Gson().toJson(Worker.getWorker()));
        submitApi.submitProfile(Worker.getWorker()).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    // The IDResult carried by the response is never read; only the fact of success
                    // reaches the presenter.
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        if (presenter != null) {
                            presenter.onSubmitProfileSuccess();
                        }
                    }

                    // The code and message come from BaseObserver and are passed to the presenter
                    // unchanged.
                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            presenter.onSubmitProfileFailed(code, msg);
                        }
                    }
                });
    }

    /**
     * Sends the station id and name chosen by the current user. Beyond success or failure, the
     * response body is not used.
     */
    public void onEditDriverInfo(String stationId, String checkStation){
        submitApi.onEditDriverInfo(Me.info().id, stationId, checkStation).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(BaseResponse baseResponse) {
                        if (presenter != null) {
                            presenter.onEditDriverSuccess();
                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            presenter.onEditDriverFailed(code, msg);
                        }
                    }
                });
    }

}
