/*
 * Loads and confirms a pending order's process form for the presenter. loadForm first makes sure
 * the static CHECK_ITEMS cache holds the check-item catalogue, fetching it only when the cache is
 * empty, and then requests the form for the current user, order and role. proccessForm combines
 * that form with the cached catalogue into a tree with abnormal items marked and their prices
 * summed, and turns each photo list into CheckPic objects. confirmProcess posts the user and order
 * ids. Every result goes back on the main thread through presenter callbacks, each guarded against
 * a null presenter.
 */
package com.elvetor.boxundriver.model;

import android.text.TextUtils;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.ConfirmProcessApi;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.result.ProcessForm;
import com.elvetor.boxundriver.presenter.ConfirmProcessPresenter;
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
import java.util.Stack;

public class ConfirmProcessModel extends BaseModel<ConfirmProcessApi> {

    /**
     * Static, so a catalogue fetched by one instance is reused by every later load. It is cleared
     * and refilled only after a catalogue response with code 0.
     */
    public final static List<MeetCheckItem> CHECK_ITEMS = new ArrayList<>();

    /**
     * Built from the inherited NEW_BUILDER. Every request in this class goes through this
     * instance.
     */
    private ConfirmProcessApi confirmProcessApi = NEW_BUILDER.build().create(ConfirmProcessApi.class);
    private ConfirmProcessPresenter presenter;

    public ConfirmProcessModel(Class<ConfirmProcessApi> clz, ConfirmProcessPresenter presenter) {
        super(clz);
        this.presenter = presenter;
    }

    /**
     * 加载代处理流程表
     *
     * @param orderId 订单编号
     * @param roleType 角色类型
     */
    public void loadForm(final String orderId, final int roleType) {
        // The emptiness test runs when loadForm is called, not when the chain runs. It chooses
        // between fetching the catalogue and reusing the cache.
        Observable.just(CHECK_ITEMS.size() == 0)
                .concatMap(new Function<Boolean, Observable<BaseResponse<List<MeetCheckItem>>>>() {
                    @Override
                    public Observable<BaseResponse<List<MeetCheckItem>>> apply(@NonNull Boolean empty) throws Exception {
                        if (empty) {
                            return confirmProcessApi.loadMeetCheckItems();
                        } else {
                            // Cache hit: a synthetic response with the marker code replaces a
                            // request, so the next stage skips the catalogue update. Each cached
                            // item is reset before it is reused.
                            BaseResponse<List<MeetCheckItem>> redirect = new BaseResponse<List<MeetCheckItem>>();
                            redirect.setCode(-8888);//自定义内部重定向标志
                            for (MeetCheckItem item : CHECK_ITEMS) {
                                item.reset();
                            }
                            return Observable.just(redirect);
                        }
                    }
                })
                .concatMap(new Function<BaseResponse<List<MeetCheckItem>>, Observable<BaseResponse<ProcessForm>>>() {
                    @Override
                    public Observable<BaseResponse<ProcessForm>> apply(@NonNull BaseResponse<List<MeetCheckItem>> listBaseResponse) throws Exception {
                        // Only a real catalogue response enters this branch. A code other than 0
                        // becomes a form-typed response with the same code and message, so the
                        // failure reaches the observer and no form request is made.
                        if (listBaseResponse.getCode() != -8888) {
                            if (listBaseResponse.getCode() != 0) {
                                BaseResponse<ProcessForm> err = new BaseResponse<>();
                                err.setCode(listBaseResponse.getCode());
                                err.setMsg(listBaseResponse.getMsg());
                                return Observable.just(err);
                            }
                            // Clearing before addAll replaces the shared catalogue instead of
                            // appending to it.
                            CHECK_ITEMS.clear();
                            CHECK_ITEMS.addAll(listBaseResponse.getResult());
                        }
                        // Reached on a cache hit and after a fresh catalogue, so the form request
                        // always comes after the catalogue is in place.
                        return confirmProcessApi.loadProcessForm(Me.info().id, orderId, roleType);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ProcessForm>() {
                    @Override
                    protected void onSuccess(BaseResponse<ProcessForm> response) {
                        proccessForm(response);
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            presenter.onLoadProcessFormFailed(code, msg);
                        }
                    }
                });
    }

    /**
     * 确认单
     *
     * @param orderId 订单ID
     */
    public void confirmProcess(String orderId) {
        // Sends the user id from Me.info() and the order id. Success and failure go straight to
        // the presenter, and nothing else changes.
        Map<String, String> params = new HashMap<>();
        params.put("userId", Me.info().id);
        params.put("orderId", orderId);
        confirmProcessApi.confirmProcess(params).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ProcessForm>() {
                    @Override
                    protected void onSuccess(BaseResponse<ProcessForm> response) {
                        if (presenter != null) {
                            presenter.onConfirmProcessSuccess();
                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            presenter.onConfirmProcessFailed(code, msg);
                        }
                    }
                });
    }

    /**
     * 车辆检查表
     */
    private void proccessForm(BaseResponse<ProcessForm> response) {
        // Expects CHECK_ITEMS to be filled by loadForm first, because the tree is built from that
        // cache and not from the response.
        LogUtils.d("代处理详情数据：" + new Gson().toJson(response));

        // A null result is reported to the presenter as failure code -1028, not as a success with
        // an empty tree.
        if (response.getResult() != null) {
            //异常项
            List<String> itemIds = new ArrayList<>();
            if (response.getResult().getNonItem() != null) {
                // A null list of abnormal item ids is treated as empty, so no item is marked.
                itemIds = response.getResult().getNonItem();
            }
            Stack<MeetCheckItem> stack = new Stack<>();
            MeetCheckItem root = new MeetCheckItem();


            // The root holds no data of its own. Its children are the cloneItem results of every
            // cached item, in cache order.
            List<MeetCheckItem> childs = new ArrayList<>();
            for (MeetCheckItem item : CHECK_ITEMS) {
                MeetCheckItem clone = item.cloneItem();
                childs.add(clone);
            }

            root.setChilds(childs);
            String others = response.getResult().getOther();
            // The free-text remark is attached to the node with id 99999 only when it is
            // non-empty.
            if (!TextUtils.isEmpty(others)) {
                root.setTitleById("99999", others);
            }
            LogUtils.d("树数据：" + Http.GSON.toJson(root));
            // Walks the tree with the stack. The path lookups below read the static
            // MeetCheckItem.pathMap after this walk.
            root.iteratorNode(stack);
            for (String id : itemIds) {
                // Ids missing from pathMap are skipped. On a found path the last node is the
                // abnormal item: it is selected, and its price is added to the branch sum of every
                // node on the path, itself included. Example: for path A-->B-->C with C priced 50,
                // A, B and C each gain 50; a second abnormal item D under B, priced 20, then adds
                // 20 to A, B and D.
                List<MeetCheckItem> path = MeetCheckItem.pathMap.get(id);
                if (path != null) {
                    MeetCheckItem last = path.get(path.size() - 1);
                    last.setSelected(true);
                    String res = "";
                    for (MeetCheckItem node : path) {
                        node.addBranchSum(last.getPrice());
                        res += "-->" + node.getName();
                    }
                    LogUtils.d("路径：" + res);
                }
            }

            // Each picture list of the result is wrapped into CheckPic objects. A null list
            // becomes an empty list rather than null.
            List<CheckPic> carImgs = new ArrayList<>();
            if (response.getResult().getCarPictures() != null) {
                for (String pic : response.getResult().getCarPictures()) {
                    LogUtils.d("车辆异常数据：" + pic);
                    carImgs.add(new CheckPic(pic));
                }
            }

            List<CheckPic> docImgs = new ArrayList<>();
            if (response.getResult().getDocPictures() != null) {
                for (String pic : response.getResult().getDocPictures()) {
                    docImgs.add(new CheckPic(pic));
                }
            }

            List<CheckPic> userImgs = new ArrayList<>();
            if (response.getResult().getDriverPictures() != null) {
                for (String pic : response.getResult().getDriverPictures()) {
                    userImgs.add(new CheckPic(pic));
                }
            }

            List<CheckPic> oilPics = new ArrayList<>();
            if (response.getResult().getMileagePic() != null) {
                for (String pic : response.getResult().getMileagePic()) {
                    oilPics.add(new CheckPic(pic));
                }
            }

            if (presenter != null) {
                // The argument order is mileage pictures first, then car, document and driver
                // pictures.
                presenter.onLoadProcessFormSuccess(root, oilPics, carImgs, docImgs, userImgs);
            }

        } else if (presenter != null) {
            presenter.onLoadProcessFormFailed(-1028, "数据异常");
        }
    }
}
