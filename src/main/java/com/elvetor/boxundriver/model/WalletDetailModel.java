/*
 * Loads one page of the current user's wallet detail records through WalletDetailApi and reports
 * it to a WalletDetailPresent. The page number decides whether the presenter gets a refresh or a
 * load-more callback, for success and failure alike. The request runs on an RxJava I/O thread, and
 * results are handled on the Android main thread.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.http.response.WalletDetailResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.WalletDetailApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.WalletDetailPresent;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WalletDetailModel extends BaseModel<WalletDetailApi> {

    private WalletDetailApi walletDetailApi = NEW_BUILDER.build().create(WalletDetailApi.class);

    private WalletDetailPresent presenter;

    public WalletDetailModel(Class<WalletDetailApi> serviceClass, WalletDetailPresent presenter) {
        super(serviceClass);
        this.presenter = presenter;
    }

    /**
     * index is the page number and is sent as a string. Any value above 1 counts as loading more;
     * 1, 0 or a negative value counts as a refresh. For example, index 3 is sent as "3", and on
     * success its result goes to onLoadMoreListSuccess.
     */
    public void onGetDetail(String detailType, final int index) {
        String userId = Me.info().id;
        String pageNum = index + "";
        walletDetailApi.onGetDetail(userId, detailType, pageNum, 1).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse baseResponse) {
                        if (presenter != null) {
                            LogUtils.d("明细结果："+new Gson().toJson(baseResponse));
                            // A success whose response is not a WalletDetailResponse is logged but
                            // produces no presenter callback at all.
                            if (baseResponse instanceof WalletDetailResponse) {
                                WalletDetailResponse detailResponse = (WalletDetailResponse) baseResponse;
                                if (index > 1) {
                                    presenter.onLoadMoreListSuccess(0, detailResponse);
                                } else {
                                    presenter.onRefreshListSuccess(0, detailResponse);
                                }
                            }

                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        if (presenter != null) {
                            // Only the refresh failure callback takes the extra leading 0; the
                            // load-more one gets just the code and message.
                            if (index > 1) {
                                presenter.onLoadMoreListFailed(code, msg);
                            } else {
                                presenter.onRefreshListFailed(0, code, msg);
                            }
                        }
                    }
                });
    }

}
