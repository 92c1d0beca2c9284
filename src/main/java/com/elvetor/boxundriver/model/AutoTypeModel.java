/*
 * Fills two shared static lists, AutoType.LIST and AutoType.CLIST, each with its own loader. A
 * loader asks the server only when its list is empty; otherwise it wraps the existing list in a
 * code-0 response, so one observer handles both paths. A per-loader flag drops calls made while a
 * request is in flight. On error the flag is cleared and the loader calls itself again at once,
 * retrying with no delay or limit. Subscription and callbacks both run on the io scheduler, so the
 * lists are updated off the main thread.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.AutoTypeApi;
import com.elvetor.boxundriver.model.entity.AutoType;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AutoTypeModel extends BaseModel<AutoTypeApi> {

    /**
     * Created lazily by the synchronized getModel; the public constructor still lets other
     * instances exist, each with its own flags.
     */
    private static AutoTypeModel model;
    /**
     * There is one flag per loader, so both lists can load at the same time; each flag is set
     * before the request and cleared in both callbacks.
     */
    private  boolean isRequesting = false,isRequestingSub = false;
    private AutoTypeApi autoTypeApi = NEW_BUILDER.build().create(AutoTypeApi.class);

    public AutoTypeModel() {
        super(AutoTypeApi.class);
    }

    public static synchronized AutoTypeModel getModel(){
        if(null == model) model = new AutoTypeModel();
        return model;
    }

    public void loadAutoType(){
        // A repeated call while a load is pending returns at once and gets no result of its own;
        // callers read AutoType.LIST afterwards.
        if(isRequesting) return;
        isRequesting = true;

        // Wrapping the choice in just(1).concatMap delays the cache-or-network decision until
        // subscription, which happens on the io thread.
        Observable.just(1)
                .concatMap(new Function<Integer, Observable<BaseResponse<List<AutoType>>>>() {
                    @Override
                    public Observable<BaseResponse<List<AutoType>>> apply(@NonNull Integer integer) throws Exception {
                        BaseResponse<List<AutoType>> response = new BaseResponse<>();
                        // only hit the server when nothing is cached yet
                        if(AutoType.LIST.size() == 0){
                            return autoTypeApi.loadAutoType();
                        }
                        response.setCode(0);
                        response.setResult(AutoType.LIST);
                        return Observable.just(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<AutoType>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<AutoType>> response) {
                        // The identity check matters on the cache path: the result is LIST itself,
                        // and clearing it before addAll would leave it empty.
                        if(response.getResult() != AutoType.LIST){
                            AutoType.LIST.clear();
                            AutoType.LIST.addAll(response.getResult());
                        }
                        // The flag is cleared only after the list is filled, so a new call cannot
                        // start before the update ends.
                        isRequesting = false;
                        LogUtils.d("加载车辆类型成功："+ Http.GSON.toJson(AutoType.LIST));
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        isRequesting = false;
                        // Retries right away; a persistent failure keeps sending requests for as
                        // long as errors continue.
                        loadAutoType();
                    }
                });
    }

    /**
     * Works like loadAutoType but targets AutoType.CLIST and guards with isRequestingSub.
     */
    public void loadSubItems(){
        if(isRequestingSub) return;
        isRequestingSub = true;

        Observable.just(1)
                .concatMap(new Function<Integer, Observable<BaseResponse<List<AutoType.SubItem>>>>() {
                    @Override
                    public Observable<BaseResponse<List<AutoType.SubItem>>> apply(@NonNull Integer integer) throws Exception {
                        BaseResponse<List<AutoType.SubItem>> response = new BaseResponse<>();
                        // only hit the server when nothing is cached yet
                        if(AutoType.CLIST.size() == 0){
                            return autoTypeApi.loadSubItems();
                        }
                        response.setCode(0);
                        response.setResult(AutoType.CLIST);
                        return Observable.just(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<AutoType.SubItem>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<AutoType.SubItem>> response) {
                        // The same self-copy guard as above: on the cache path the result is
                        // CLIST, and clearing it would wipe the data.
                        if(response.getResult() != AutoType.CLIST){
                            AutoType.CLIST.clear();
                            AutoType.CLIST.addAll(response.getResult());
                        }
                        isRequestingSub = false;
                        LogUtils.d("加载检测项目成功："+ Http.GSON.toJson(AutoType.CLIST));
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        isRequestingSub = false;
                        // Retries with no pause or limit, like the type loader.
                        loadSubItems();
                    }
                });
    }
}
