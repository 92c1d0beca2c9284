/*
 * Handles the worker home screen requests: station orders, the worker's own orders, online status,
 * the paged order list and three order actions. The list and status calls report to the presenter
 * on the main thread and drop the reply when the presenter is null, which is the case for the
 * instance from getModel. The three order actions post EventBus events from an io thread instead,
 * so they work without a presenter. They also mark the order as in flight through isRequesting and
 * requestingId, which are set before the request and cleared after either reply.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.IndexWorkerApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.event.OnGiveCarResultEvent;
import com.elvetor.boxundriver.model.entity.event.OnStriveResultEvent;
import com.elvetor.boxundriver.model.entity.result.OnlineResult;
import com.elvetor.boxundriver.model.entity.result.QueryOnlineResult;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.IndexWorkerPresenter;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class IndexWorkerModel extends BaseModel<IndexWorkerApi> {
    /**
     * Null when the single-argument constructor is used.
     */
    private IndexWorkerPresenter presenter;
    /**
     * Instance handed out by getModel. It is created on the first call, reused after that, and has
     * no presenter.
     */
    private static IndexWorkerModel model;
    /**
     * In-flight flag for the order actions, held in an atomic type because the reply callbacks
     * change it from io threads.
     */
    private AtomicBoolean isRequesting=new AtomicBoolean(false);
    /**
     * Id of the order whose action is in flight, or null when none is, and accessed only through
     * the synchronized accessors.
     */
    private String requestingId=null;
    private IndexWorkerApi indexWorkerApi= NEW_BUILDER.build().create(IndexWorkerApi.class);

    public IndexWorkerModel(Class<IndexWorkerApi> apiCls, IndexWorkerPresenter presenter) {
        super(apiCls);
        this.presenter=presenter;
    }

    public IndexWorkerModel(Class<IndexWorkerApi> apiCls) {
        super(apiCls);
    }

    /**
     * Builds the shared instance lazily without a presenter, so on this instance the replies of
     * the presenter-based calls are dropped.
     */
    public static IndexWorkerModel getModel(){
        if(model==null){
            model=new IndexWorkerModel(IndexWorkerApi.class);
        }
        return model;
    }

    public void getStationOrders(){
        // Sends the station id, not the user id.
        String stationId= Me.info().stationId;
        indexWorkerApi.getStationOrders(stationId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(BaseResponse<String> baseResp) {
                        if(presenter!=null){
                            // The result is passed on as a raw string, and any parsing is up to
                            // the presenter.
                            presenter.onGetStationOrdersSuccess(baseResp.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if(presenter!=null){
                            presenter.onGetStationOrdersFailed(code,err);
                        }
                    }
                });
    }
    /**
     * Requests the orders of the current worker, identified by user id.
     */
    public void getOrders(){
        String workerId= Me.info().id;
        indexWorkerApi.getOrders(workerId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(BaseResponse<String> baseResp) {
                        if(presenter!=null){
                            presenter.onGetOrdersSuccess(baseResp.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if(presenter!=null){
                            presenter.onGetOrdersFailed(code,err);
                        }
                    }
                });
    }
    /**
     * Reads the worker's online status and passes the result to the presenter unchanged.
     */
    public void queryOnline(){
        String workerId= Me.info().id;
        indexWorkerApi.queryOnline(workerId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<QueryOnlineResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<QueryOnlineResult> baseResp) {
                        if(presenter!=null){
                            presenter.onQueryOnlineSuccess(baseResp.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if(presenter!=null){
                            presenter.onQueryOnlineFailed(code,err);
                        }
                    }
                });
    }
    /**
     * Sends the new status together with the user id, with state passed through as given.
     */
    public void switchOnline(int state){
        Map<String,Object> map=new HashMap<>();
        map.put("userId", Me.info().id);
        map.put("status",state);
        LogUtils.d("切换状态参数："+new Gson().toJson(map));
        indexWorkerApi.switchOnline(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<OnlineResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<OnlineResult> baseResp) {
                        if(presenter!=null){
                            presenter.onSwitchOnlineSuccess(baseResp.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if(presenter!=null){
                            presenter.onSwitchOnlineFailed(code,err);
                        }
                    }
                });
    }

    /**
     * Loads one page of the station order list for the current user. Page 1 or lower counts as a
     * fresh query and reports through the query-list callbacks, while any higher page uses the
     * load-more callbacks. For example, pageIndex 2 ends in onLoadMoreListSuccess or
     * onLoadMoreListFailed.
     */
    public final void loadMoreList(final double lng,final double lat,final int pageIndex){
        final String stationId= Me.info().stationId;
        indexWorkerApi.loadMoreList(Me.info().id,stationId,pageIndex,"")
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<List<CheckOrder>>() {
            @Override
            protected void onSuccess(BaseResponse<List<CheckOrder>> baseResp) {
                if(presenter!=null){
                    if(pageIndex>1){
                        presenter.onLoadMoreListSuccess(baseResp.getResult());
                    }else{
                        presenter.onQueryOrderListSuccess(baseResp.getResult());
                    }
                }
            }

            @Override
            protected void onErr(int code, String err) {
                if(presenter!=null){
                    if(pageIndex>1){
                        presenter.onLoadMoreListFailed(code,err);
                    }else {
                        presenter.onQueryOrderListFailed(code,err);
                    }
                }
            }
        });
    }

    /**
     * Claims an order for the current user and reports through EventBus, so it needs no presenter.
     * Because replies are observed on an io thread, subscribers get the post on that thread unless
     * their thread mode moves it.
     */
    public void onRequestOrder(final CheckOrder order) {
        Map<String,String> map=new HashMap<>();
        map.put("userId", Me.info().id);
        map.put("orderId", order.getId());
        // Set before the request starts, so a reply that comes at once still resets both values.
        setRequestingId(order.getId());
        setRequesting(true);
        indexWorkerApi.striveOrder(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<CheckOrder>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckOrder> baseResp) {
                        // Success posts code 257 with the order from the reply. Failure posts the
                        // server code and message with the order that was passed in, so a
                        // subscriber still gets the requested order on failure.
                        EventBus.getDefault().post(new OnStriveResultEvent(257,null,baseResp.getResult()));
                        // The flags are cleared after the post, so a subscriber called
                        // synchronously by the post still sees isRequesting as true and this
                        // order's id.
                        IndexWorkerModel.this.setRequesting(false);
                        setRequestingId(null);
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        EventBus.getDefault().post(new OnStriveResultEvent(code,err,order));
                        IndexWorkerModel.this.setRequesting(false);
                        setRequestingId(null);
                    }
                });
    }

    /**
     * Take-car action with the same in-flight marking and reply handling as onRequestOrder,
     * sending the order id and user id as separate arguments with the order id first. It posts the
     * same OnStriveResultEvent type, so subscribers cannot tell the two actions apart by event
     * class.
     */
    public void onTakeCarOrder(final CheckOrder order) {
        String userid=Me.info().id;
        String orderid=order.getId();
        setRequestingId(order.getId());
        setRequesting(true);
        indexWorkerApi.onTakeCarOrder(orderid,userid)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<CheckOrder>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckOrder> baseResp) {
                        EventBus.getDefault().post(new OnStriveResultEvent(257,null,baseResp.getResult()));
                        IndexWorkerModel.this.setRequesting(false);
                        setRequestingId(null);
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        EventBus.getDefault().post(new OnStriveResultEvent(code,err,order));
                        IndexWorkerModel.this.setRequesting(false);
                        setRequestingId(null);
                    }
                });
    }

    /**
     * Give-back action that follows the same flow as onTakeCarOrder but posts
     * OnGiveCarResultEvent, with 257 as the success code.
     */
    public void onGiveBackOrder(final CheckOrder order) {
        String userid=Me.info().id;
        String orderid=order.getId();
        setRequestingId(order.getId());
        setRequesting(true);
        indexWorkerApi.onGiveBackOrder(orderid,userid)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<CheckOrder>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckOrder> baseResp) {
                        EventBus.getDefault().post(
                                new OnGiveCarResultEvent(257,
                                        null,baseResp.getResult()));
                        IndexWorkerModel.this.setRequesting(false);
                        setRequestingId(null);
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        EventBus.getDefault().post(new OnGiveCarResultEvent(code,err,order));
                        IndexWorkerModel.this.setRequesting(false);
                        setRequestingId(null);
                    }
                });
    }

    /**
     * getAndSet discards the old value here, so the call acts as a plain set.
     */
    public void setRequesting(boolean requesting) {
        this.isRequesting.getAndSet(requesting);
    }

    public boolean isRequesting() {
        return this.isRequesting.get();
    }

    /**
     * Synchronized together with getRequestingId so that a reader on another thread sees the
     * latest id. It is updated separately from isRequesting.
     */
    public synchronized void setRequestingId(String id) {
        this.requestingId = id;
    }

    public synchronized String getRequestingId() {
        return this.requestingId;
    }

}
