/*
 * Builds the return-car form for an order from three server responses: loadPartForm or
 * loadReturnForm fetches the submitted return form, loadForm makes sure the static CHECK_ITEMS
 * list is loaded and then fetches the take form, and takeForm combines both into a tree of check
 * items for the presenter. Each network step runs on an io thread, and the next step starts from
 * the main-thread callback of the previous one. CHECK_ITEMS is shared by every instance and cached
 * after the first successful load. A failure at any step goes to presenter.onLoadFormFailed.
 */
package com.elvetor.boxundriver.model;

import android.text.TextUtils;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.ConfirmProcessApi;
import com.elvetor.boxundriver.model.api.ReturnCarDetailApi;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.result.ProcessForm;
import com.elvetor.boxundriver.model.entity.result.ReturnFormResult;
import com.elvetor.boxundriver.presenter.ReturnCarDetailPresenter;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReturnCarDetailModel extends BaseModel<ReturnCarDetailApi> {
    /**
     * Nullable; success and failure callbacks all check it before use.
     */
    private ReturnCarDetailPresenter presenter;
    private ReturnCarDetailApi returnCarDetailApi = NEW_BUILDER.build().create(ReturnCarDetailApi.class);
    /**
     * Used only to fetch the check item list when CHECK_ITEMS is empty.
     */
    private ConfirmProcessApi commonApi = NEW_BUILDER.build().create(ConfirmProcessApi.class);
    /**
     * Static, so every instance shares it; an empty list makes loadForm fetch items from the
     * server, and any other size makes it reset and reuse the cached items.
     */
    public static final List<MeetCheckItem> CHECK_ITEMS = new ArrayList<>();

    /**
     * The API class is fixed here, unlike sibling models, so callers pass only the presenter.
     */
    public ReturnCarDetailModel(ReturnCarDetailPresenter presenter) {
        super(ReturnCarDetailApi.class);
        this.presenter = presenter;
    }

    /**
     * 加载部分还车操作的提交表单信息
     *
     * @param orderId
     */
    public void loadPartForm(final String orderId) {
        LogUtils.d("加载部分还车操作时提交的表单信息");
        // Sends the current Me id with the order id; on success the order id is carried forward to
        // loadForm through the final parameter.
        returnCarDetailApi.loadPartForm(Me.info().id, orderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ReturnFormResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<ReturnFormResult> response) {
                        // The result is passed on even if null; takeForm would then throw while
                        // reading doc pictures, which its catch block reports as -999.
                        loadForm(orderId, response.getResult());
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onLoadFormFailed(code, msg);
                    }
                });
    }

    /**
     * 加载全部还车操作的提交表单信息
     *
     * @param orderId
     */
    public void loadReturnForm(final String orderId) {
        LogUtils.d("加载全部还车操作时提交的表单信息");
        // Same flow as loadPartForm, differing only in the endpoint that supplies the submitted
        // form.
        returnCarDetailApi.loadReturnForm(Me.info().id, orderId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ReturnFormResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<ReturnFormResult> response) {
                        loadForm(orderId, response.getResult());
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onLoadFormFailed(code, msg);
                    }
                });
    }

    /**
     * 加载接车时勾选的表单
     *
     * @param returnForm
     * @param orderId
     */
    private void loadForm(final String orderId, final ReturnFormResult returnForm) {
        LogUtils.d("加载接车勾选的表单");
        //先加载勾选项，已缓存则只重置
        Observable.just(CHECK_ITEMS.size() == 0)
                .concatMap(new Function<Boolean, Observable<BaseResponse<List<MeetCheckItem>>>>() {
                    // The emptiness check runs when loadForm is called, not when the chain is
                    // subscribed.
                    @Override
                    public Observable<BaseResponse<List<MeetCheckItem>>> apply(@NonNull Boolean empty) throws Exception {
                        // When the cache is empty, the item list is fetched; otherwise each cached
                        // item is reset and a local response with code -8888 is emitted, which the
                        // next step takes to mean the cache is already filled.
                        if (empty) {
                            return commonApi.loadMeetCheckItems();
                        } else {
                            BaseResponse<List<MeetCheckItem>> response = new BaseResponse<>();
                            response.setCode(-8888);
                            for (MeetCheckItem item : CHECK_ITEMS) {
                                item.reset();
                            }
                            return Observable.just(response);
                        }
                    }
                })
                .concatMap(new Function<BaseResponse<List<MeetCheckItem>>, Observable<BaseResponse<ProcessForm>>>() {
                    @Override
                    public Observable<BaseResponse<ProcessForm>> apply(@NonNull BaseResponse<List<MeetCheckItem>> response) throws Exception {
                        if (response.getCode() != -8888) {//不相等则重新加载勾选项，相等则说明缓存了已加载过的勾选项
                            // A non-zero code from the item request is copied with its message
                            // into a ProcessForm response, so the take form is not requested and
                            // the error goes to the observer instead.
                            if (response.getCode() != 0) {
                                BaseResponse<ProcessForm> result = new BaseResponse<>();
                                result.setCode(response.getCode());
                                result.setMsg(response.getMsg());
                                return Observable.just(result);
                            } else {
                                // The cache is replaced only on code 0; clear runs first, so the
                                // list never holds both old and new items.
                                CHECK_ITEMS.clear();
                                CHECK_ITEMS.addAll(response.getResult());
                            }
                        }

                        // Reached both after a fresh item load and after a cache hit; concatMap
                        // keeps this request from starting until CHECK_ITEMS is settled.
                        return returnCarDetailApi.loadTakeForm(Me.info().id, orderId, 1);//加载接车所勾选的表单
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ProcessForm>() {
                    @Override
                    protected void onSuccess(BaseResponse<ProcessForm> response) {
                        // Runs on the main thread with the take form response and the return form
                        // captured from loadPartForm or loadReturnForm.
                        takeForm(response, returnForm);
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.onLoadFormFailed(code, msg);
                    }
                });

    }

    /**
     * If the take form has no result, the presenter gets a failure with code -1028.
     */
    private void takeForm(BaseResponse<ProcessForm> response, ReturnFormResult returnFormResult) {
        LogUtils.d("接车数据：" + new Gson().toJson(response));
        LogUtils.d("已还车数据：" + new Gson().toJson(returnFormResult));
        // Any exception while building the tree, such as a null returnFormResult or a null picture
        // or item list, is caught below and reported as -999.
        try {
            if (response.getResult() != null) {
                // Starts as an empty list so the keep loops do nothing when the take form has no
                // non-items.
                List<String> nonTitles = new ArrayList<>();
                if (response.getResult().getNonItem() != null) {
                    nonTitles = response.getResult().getNonItem();
                }
                MeetCheckItem root = new MeetCheckItem();//根据接车表单数据生成勾选的表单
                List<MeetCheckItem> checkItems = new ArrayList<>();
                // Each cached item goes through cloneItem, and the copies become root's children,
                // so the tree is built from copies rather than from the CHECK_ITEMS list itself.
                for (MeetCheckItem childItem : CHECK_ITEMS) {
                    checkItems.add(childItem.cloneItem());
                }
                root.setChilds(checkItems);
                //创建其他项
                String other = response.getResult().getOther();
                // The id 99999 gets the other text only when it is non-empty; with null or an
                // empty string, the title is left alone.
                if (!TextUtils.isEmpty(other)) {
                    root.setTitleById("99999", other);
                }
                // Each id listed in the take form's non-items is marked with checkKeep, and
                // removeNotKeep then drops every child that was not marked.
                for (String id : nonTitles) {
                    root.checkKeep(id);
                }
                root.removeNotKeep();
                List<CheckPic> docList = new ArrayList<>();//创建操作时图片
                // Every path from the return form becomes one CheckPic in the same order.
                for (String path : returnFormResult.getDocPictures()) {
                    docList.add(new CheckPic(path));
                }

                for (String id : nonTitles) {
                    root.checkKeep(id);
                }
                root.removeNotKeep();

                // Items chosen in the submitted return form are marked checked on the pruned tree.
                for (String id : returnFormResult.getReturnItems()) {//确定操作时勾选的表
                    root.setChecked(id);
                }
                // Receives the tree, the document pictures and the mileage picture taken straight
                // from the return form.
                if (presenter != null)
                    presenter.onLoadFormSuccess(root, docList, returnFormResult.getMileagePic());
            } else if (presenter != null) {
                presenter.onLoadFormFailed(-1028, "数据异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text from e.toString() becomes the message, with code -999.
            if (presenter != null)
                presenter.onLoadFormFailed(-999, e.toString());
        }
    }

}
