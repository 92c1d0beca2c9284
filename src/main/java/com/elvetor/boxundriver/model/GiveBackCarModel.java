/*
 * Loads and submits the return-car checklist for an order and reports the outcomes to a presenter.
 * Loading takes two requests in a row. loadFirstPart fetches the partial return form and hands it
 * to loadForm. loadForm fills or reuses the static check item cache, then fetches the process
 * form, and takeForm turns the cached items into a tree for the presenter together with the ids
 * from findReturnIds. The two submit methods send the same parameter map to different endpoints
 * and pass a different stage number to onReturnSuccess. Requests run on the io scheduler,
 * callbacks run on the main thread, and each callback skips the presenter when it is null.
 */
package com.elvetor.boxundriver.model;

import android.text.TextUtils;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.ConfirmProcessApi;
import com.elvetor.boxundriver.model.api.GiveBackCarApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.result.ProcessForm;
import com.elvetor.boxundriver.model.entity.result.ReturnFormResult;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.GiveBackCarPresenter;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiveBackCarModel extends BaseModel<GiveBackCarApi> {
    /**
     * Check items shared by every instance. They are filled from the first successful item request
     * in loadForm and reused afterwards, and takeForm hands the presenter the results of cloneItem
     * rather than these entries themselves.
     */
    public static final List<MeetCheckItem> CHECK_ITEMS = new ArrayList<>();
    /**
     * Built from NEW_BUILDER rather than taken from the base class, and used only to request the
     * check item list.
     */
    private ConfirmProcessApi commonApi = NEW_BUILDER.build().create(ConfirmProcessApi.class);
    private GiveBackCarApi giveBackCarApi = NEW_BUILDER.build().create(GiveBackCarApi.class);
    /**
     * May be null, and every callback and takeForm checks it before reporting.
     */
    private GiveBackCarPresenter presenter;

    public GiveBackCarModel(GiveBackCarPresenter presenter) {
        super(GiveBackCarApi.class);
        this.presenter = presenter;
    }


    /**
     * First loading step: requests the partial return form for the current user and order.
     * loadForm starts only on success, so the process form is never requested when this call
     * fails. roleType is passed on as the type of the process form request.
     */
    public void loadFirstPart(final String orderId, final int roleType) {
        LogUtils.d("加载二次还车表单");
        giveBackCarApi.loadPartForm(Me.info().id, orderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ReturnFormResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<ReturnFormResult> baseResp) {
                       loadForm(orderId,roleType,baseResp.getResult());
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if (presenter != null) {
                            presenter.onLoadProcessFormFailed(code, err);
                        }
                    }
                });
    }

    /**
     * Fetches the check item list only when the cache is empty, then fetches the process form
     * unless the item request returned a nonzero code. partForm may be null, in which case the
     * presenter gets null for the returned items.
     */
    public void loadForm(final String orderId,final int type,final ReturnFormResult partForm) {
        LogUtils.d("加载首次还车表单");
                        // The emptiness test is evaluated once, when loadForm is called, not when
                        // the chain is subscribed.
                        Observable.just(CHECK_ITEMS.size() == 0)
                        .concatMap(new Function<Boolean, Observable<BaseResponse<List<MeetCheckItem>>>>() {
                    @Override
                    public Observable<BaseResponse<List<MeetCheckItem>>> apply(@NonNull Boolean aBoolean) throws Exception {
                        // A cache hit skips the network: each cached item is reset and a local
                        // response with code -8888 is emitted, so the next step can tell it apart
                        // from a server reply.
                        if (aBoolean) {
                            return commonApi.loadMeetCheckItems();
                        } else {
                            BaseResponse<List<MeetCheckItem>> resp = new BaseResponse<List<MeetCheckItem>>();
                            resp.setCode(-8888);
                            for (MeetCheckItem item : CHECK_ITEMS) {
                                item.reset();
                            }
                            return Observable.just(resp);
                        }
                    }
                }).concatMap(new Function<BaseResponse<List<MeetCheckItem>>, Observable<BaseResponse<ProcessForm>>>() {
                    @Override
                    public Observable<BaseResponse<ProcessForm>> apply(@NonNull BaseResponse<List<MeetCheckItem>> listBaseResponse) throws Exception {
                        // For example, code -8888 goes straight to the process form request and
                        // code 0 replaces the cache first. Any other code is wrapped into a
                        // ProcessForm response with the same code and message, and the process
                        // form is not requested.
                        if (listBaseResponse.getCode() != -8888) {
                            if (listBaseResponse.getCode() == 0) {
                                // Clearing before adding makes the cache hold only the latest list
                                // instead of merging it with an older one.
                                CHECK_ITEMS.clear();
                                CHECK_ITEMS.addAll(listBaseResponse.getResult());

                            } else {
                                final BaseResponse<ProcessForm> resp = new BaseResponse<ProcessForm>();
                                resp.setCode(listBaseResponse.getCode());
                                resp.setMsg(listBaseResponse.getMsg());
                                return Observable.just(resp);
                            }
                        }
                        // The user id is read when this step runs on the io thread, not when
                        // loadForm is called.
                        return giveBackCarApi.loadProcessForm(Me.info().id, orderId, type);
                    }
                }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ProcessForm>() {
                    @Override
                    protected void onSuccess(BaseResponse<ProcessForm> baseResp) {
                        takeForm(baseResp,partForm);
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if (presenter != null) {
                            presenter.onLoadProcessFormFailed(code, err);
                        }
                    }
                });
    }

    /**
     * Builds the checklist tree for the presenter. When the process form result is null, nothing
     * is reported, so the presenter gets neither success nor failure.
     */
    private void takeForm(BaseResponse<ProcessForm> baseResp,ReturnFormResult partForm) {
        LogUtils.d("接车数据："+ new Gson().toJson(baseResp));
        LogUtils.d("部份还车数据："+ new Gson().toJson(partForm));
        if (baseResp.getResult() != null) {
            List<String> nonItem = new ArrayList<String>();
            // A missing nonItem list is treated as empty, so no item is marked to keep, though
            // removeNotKeep below still runs.
            if (baseResp.getResult().getNonItem() != null) {
                nonItem = baseResp.getResult().getNonItem();
            }
            // root is a bare container whose children are the cloned cache items.
            MeetCheckItem root = new MeetCheckItem();
            List<MeetCheckItem> list = new ArrayList<MeetCheckItem>();
            for (MeetCheckItem item : CHECK_ITEMS) {
                list.add(item.cloneItem());
            }
            root.setChilds(list);
            String remark = baseResp.getResult().getOther();
            if (!TextUtils.isEmpty(remark)) {
                // A non-empty remark becomes the title of the item with id 99999, and an empty or
                // null one leaves that item as it is.
                root.setTitleById("99999", remark);
            }
            if (presenter != null) {
                // Each id is marked to keep first and the rest are pruned in a single pass
                // afterwards, so removeNotKeep must follow all checkKeep calls.
                for (String id : nonItem) {
                    root.checkKeep(id);
                }
                root.removeNotKeep();
                // Items already handed back in the partial return are disabled rather than
                // removed.
                if(partForm!=null) {
                    for (String str : partForm.getReturnItems()) {
                        root.setDisableById(str);
                    }
                }
                // The ids are collected after pruning and disabling, so they reflect the final
                // tree.
                List<String> ids = new ArrayList<>();
                ids.addAll(root.findReturnIds());
                if(partForm!=null) {
                    // Passes the partial return items so the presenter knows which items were
                    // returned earlier, and null when there was no partial form.
                    presenter.onLoadProcessFormSuccess(root, ids, partForm.getReturnItems());
                }else{
                    presenter.onLoadProcessFormSuccess(root, ids, null);
                }
            }
        }
    }

    /**
     * Submits the partial return, with returnItems and docPics sent as lists under the keys shown.
     * The CheckOrder in the reply is not read, and success only reports stage 1.
     */
    public void submitFirstReturn(String orderid, List<String> returnItems, List<String> docPics,String mileagePic) {
        Map<String,Object> params =new HashMap<>();
        params.put("userId",Me.info().id);
        params.put("orderId",orderid);
        params.put("returnItems",returnItems);
        params.put("docPictures",docPics);
        params.put("mileagePic",mileagePic);
        // Logs the whole parameter map, picture values included.
        LogUtils.d("部份还车参数："+new Gson().toJson(params));
        giveBackCarApi.submitFirstReturn(params).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CheckOrder>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckOrder> baseResp) {
                        if(presenter!=null){
                            presenter.onReturnSuccess(1);
                        }
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if(presenter!=null){
                            presenter.onReturnFailed(code,err);
                        }
                    }
                });
    }

    /**
     * Submits the full return with the same fields as submitFirstReturn but to a different
     * endpoint. Success reports stage 2, and failures go to the same onReturnFailed as the first
     * stage.
     */
    public void submitSecondReturn(String orderid, List<String> returnItems, List<String> docPics,String mileagePic) {
        Map<String,Object> params =new HashMap<>();
        params.put("userId",Me.info().id);
        params.put("orderId",orderid);
        params.put("returnItems",returnItems);
        params.put("docPictures",docPics);
        params.put("mileagePic",mileagePic);
        LogUtils.d("全部还车参数："+new Gson().toJson(params));
        giveBackCarApi.submitSecondReturn(params).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CheckOrder>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckOrder> baseResp) {
                        if(presenter!=null){
                            presenter.onReturnSuccess(2);
                        }
                    }

                    @Override
                    protected void onErr(int code, String err) {
                        if(presenter!=null){
                            presenter.onReturnFailed(code,err);
                        }
                    }
                });
    }
}
