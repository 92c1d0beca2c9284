/*
 * Sends a driver's order-step confirmations and a few lookups to the server, and passes each
 * outcome back to one presenter. Most methods follow one pattern: build a request map from the
 * logged-in user's id in Me.info() and the order id, run the call on the io scheduler, switch to
 * the Android main thread, and let BaseObserver route the response to onSuccess or onErr. The
 * class keeps no per-order state, so the calls do not depend on each other and can be made in any
 * order. Each presenter call is guarded by a null check.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.ConfirmProcessApi;
import com.elvetor.boxundriver.model.api.WorkerOrderApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.result.IDResult;
import com.elvetor.boxundriver.presenter.WorkerOrderPresenter;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkerOrderModel extends BaseModel<WorkerOrderApi> {

    /**
     * Built here from NEW_BUILDER, not from the service passed to super; only loadCheckItems uses
     * it.
     */
    private ConfirmProcessApi commonApi;
    /**
     * Every order action goes through this field, which is built here from NEW_BUILDER rather than
     * taken from the superclass's service argument.
     */
    private WorkerOrderApi workerOrderApi;
    /**
     * Receives every callback on the main thread because of observeOn; it is set only in the
     * constructor, and when it is null, responses are dropped without notice.
     */
    private WorkerOrderPresenter presenter;

    public WorkerOrderModel(Class<WorkerOrderApi> service, WorkerOrderPresenter presenter) {
        super(service);
        commonApi = NEW_BUILDER.build().create(ConfirmProcessApi.class);
        workerOrderApi = NEW_BUILDER.build().create(WorkerOrderApi.class);
        this.presenter = presenter;
    }

    /**
     * Sends a request with no parameters; the whole response, not just its result, is logged as
     * JSON before the list goes to the presenter.
     */
    public void loadCheckItems() {
        commonApi.loadMeetCheckItems()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<MeetCheckItem>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<MeetCheckItem>> baseResponse) {
                        LogUtils.d("初检项目："+new Gson().toJson(baseResponse));
                        if (presenter != null) presenter.onLoadCheckItemsSuccess(baseResponse.getResult());
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onLoadCheckItemsFailed(code, msg);
                    }
                });
    }

    public void cancelOrder(String orderId) {
        // Both values are strings, so a String map is enough; the user id is read when the method
        // is called, so it belongs to whoever is logged in at that moment.
        Map<String, String> map = new HashMap<>();
        map.put("userId", Me.info().id);
        map.put("orderId", orderId);
        workerOrderApi.cancelOrder(map)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        // A response without a result still counts as success: the presenter gets
                        // the result's id, or an empty string when the result is null, so the
                        // success callback always fires.
                        if (presenter != null) {
                            if (baseResponse.getResult() != null) presenter.onCancelOrderSuccess(baseResponse.getResult().getId());
                            else presenter.onCancelOrderSuccess("");
                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onCancelOrderFailed(code, msg);
                    }
                });
    }

    /**
     * Coordinates arrive as latitude then longitude but are stored by key, so argument order
     * cannot swap them; the map is Object-valued so they stay Doubles and Gson logs them as
     * numbers, e.g. "latitude":31.2 rather than "31.2".
     */
    public void confirmWorkerArrive(String orderId, double lat, double lon) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", Me.info().id);
        map.put("orderId", orderId);
        map.put("longitude", lon);
        map.put("latitude", lat);
        LogUtils.d("到达接车点确认参数："+new Gson().toJson(map));
        workerOrderApi.confirmWorkerArrive(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        // The returned IDResult is ignored; only the fact of success reaches the
                        // presenter.
                        if (presenter != null) presenter.onConfirmWorkerArrivedSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onConfirmWorkerArrivedFailed(code, msg);
                    }
                });
    }

    /**
     * Each list and the remark go under the wire key of the same name.
     */
    public void confirmWorkerProcess(String orderId,
                                     List<String> carPictures,
                                     List<String> docPictures,
                                     List<String> nonItem,
                                     List<String> mileagePic,
                                     List<String> driverPictures,
                                     String other) {
        // The lists go in as List objects, so Gson logs them as arrays; a null list or remark is
        // still stored as a key with a null value, and the logged JSON leaves it out because a
        // default Gson skips nulls.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", Me.info().id);
        map.put("orderId", orderId);
        map.put("carPictures", carPictures);
        map.put("docPictures", docPictures);
        map.put("nonItem", nonItem);
        map.put("mileagePic", mileagePic);
        map.put("driverPictures", driverPictures);
        map.put("other", other);
        LogUtils.d("帮忙处理订单确认参数："+new Gson().toJson(map));
        workerOrderApi.confirmWorkerProcess(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        if (presenter != null) presenter.onConfirmProcessSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onConfirmProcessFailed(code, msg);
                    }
                });
    }

    public void loadArrivePic(String orderId) {
        // Only the order id is sent, passed straight to the API method rather than in a map with
        // the user id.
        workerOrderApi.loadArrivePic(orderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(BaseResponse<String> baseResponse) {
                        if (presenter != null) presenter.onLoadArrivedPicSuccess(baseResponse.getResult());
                    }

                    // A failure is only logged, so the presenter hears from this call only when it
                    // succeeds.
                    @Override
                    protected void onErr(int code, String msg) {
                        LogUtils.d("获取到站片Url失败："+code+"--"+msg);
                    }
                });
    }

    public void confirmLeave(String orderId) {
        // Uses the same two-key request as cancelOrder, logged before sending; the IDResult is
        // ignored on success.
        Map<String, String> map = new HashMap<>();
        map.put("userId", Me.info().id);
        map.put("orderId", orderId);
        LogUtils.d("离站点确认参数："+new Gson().toJson(map));
        workerOrderApi.confirmLeave(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        if (presenter != null) presenter.onConfirmLeaveSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onConfirmLeaveFailed(code, msg);
                    }
                });
    }

    /**
     * The remarks argument is sent under the key returnItems and imgsJson under pictures; imgsJson
     * goes as one string, so an input of ["a.jpg"] is logged as the string value "[\"a.jpg\"]",
     * not as a nested array.
     */
    public void confirmFirstGiveBack(String orderId, String remarks, String imgsJson) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",Me.info().id);
        map.put("orderId",orderId);
        map.put("returnItems",remarks);
        map.put("pictures",imgsJson);
        LogUtils.d("部份还车订单确认参数："+new Gson().toJson(map));
        workerOrderApi.confirmFirstGiveBack(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        // The argument 1 tells the presenter that the first, partial return step
                        // succeeded; confirmSecondGiveBack reports 2 through the same callback.
                        if (presenter != null) presenter.onReturnSuccess(1);
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        // Failures of both return steps go to onReturnFailed with only code and
                        // message, and no step number.
                        if (presenter != null) presenter.onReturnFailed(code, msg);
                    }
                });
    }

    /**
     * Builds the same four keys as confirmFirstGiveBack but calls a different API method and
     * reports step 2 on success.
     */
    public void confirmSecondGiveBack(String orderId, String remarks, String imgsJson) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",Me.info().id);
        map.put("orderId",orderId);
        map.put("returnItems",remarks);
        map.put("pictures",imgsJson);
        LogUtils.d("全部还车订单确认参数："+new Gson().toJson(map));
        workerOrderApi.confirmSecondGiveBack(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<IDResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<IDResult> baseResponse) {
                        if (presenter != null) presenter.onReturnSuccess(2);
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onReturnFailed(code, msg);
                    }
                });
    }
}
