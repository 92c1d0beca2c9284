/*
 * Queries the current user's worker state by the id in Me and, when the server returns a result,
 * writes it into Me. A status of 3 additionally copies the worker's name, phone and station into
 * Me, posts an OnUserStateChange event and updates the GPSModel worker id. The presenter, if any,
 * is called only after these updates. A shared instance from getModel has no presenter and only
 * performs the local updates; instances built with a presenter also report success or failure to
 * it.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.core.app.MyApplication;
import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.ResultApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.event.OnUserStateChange;
import com.elvetor.boxundriver.model.entity.result.WorkerStateResult;
import com.elvetor.boxundriver.presenter.ResultPresenter;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ResultModel extends BaseModel<ResultApi> {
    /**
     * Created from the inherited NEW_BUILDER for every instance; checkWorkerState sends through
     * this field.
     */
    private ResultApi resultApi = NEW_BUILDER.build().create(ResultApi.class);
    private ResultPresenter presenter;

    /**
     * Holds the lazily created shared instance returned by getModel; it is separate from any
     * instance built with a presenter.
     */
    private static ResultModel model;

    /**
     * The shared instance has no presenter. checkWorkerState on it still makes every local update
     * below; only the presenter callbacks are skipped.
     */
    public static ResultModel getModel() {
        // Created on the first call and returned unchanged on every later one.
        if (model == null) {
            model = new ResultModel(ResultApi.class);
        }
        return model;
    }

    /**
     * Leaves presenter null, so callbacks on this instance skip all presenter calls.
     */
    public ResultModel(Class<ResultApi> clazz) {
        super(clazz);
    }

    public ResultModel(Class<ResultApi> clazz, ResultPresenter presenter) {
        super(clazz);
        this.presenter = presenter;
    }

    /**
     * Me.info().id is read when the method is called, so the request uses whichever user is
     * current at that moment.
     */
    public void checkWorkerState() {
        resultApi.checkWorkerState(Me.info().id)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<WorkerStateResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<WorkerStateResult> response) {
                        // The whole response is serialized with Gson just for this debug log line.
                        LogUtils.d("代审员申请结果：" + new Gson().toJson(response));
                        // The updates to Me, the event and the GPSModel call happen with or without
                        // a presenter, so the shared instance from getModel applies them too.
                        if (response.getResult() != null) {
                            // Runs for every non-null result, whatever its status, before the
                            // status 3 branch below.
                            Me.info().updateWorkState(response.getResult().getStatus(), response.getResult().getMemo());
                            // With status 3, the four Me updates come before the OnUserStateChange
                            // post, and the GPSModel update comes after it.
                            if (response.getResult().getStatus() == 3) {
                                Me.info().update(Me.USER_WORKER_NAME, response.getResult().getName());
                                Me.info().update(Me.USER_WORKER_PHONE, response.getResult().getPhone());
                                Me.info().update(Me.USER_STATION_ID, response.getResult().getStationId());
                                Me.info().update(Me.USER_STATION_NAME, response.getResult().getCheckStation());
                                EventBus.getDefault().post(new OnUserStateChange());
                                // GPSModel.getModel gets the application instance and receives the
                                // same Me id that was used for the request.
                                GPSModel.getModel(MyApplication.getInstance()).updateWorkerId(Me.info().id);
                            }
                        }
                        // Called after the local updates and even when getResult is null, so the
                        // presenter can receive null.
                        if (presenter != null) presenter.onCheckWorkerStateSuccess(response.getResult());
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        // Failures change nothing in Me; only the presenter is told, if there is
                        // one.
                        if (presenter != null) presenter.onCheckWorkerStateFailed(code, msg);

                    }
                });


    }
}
