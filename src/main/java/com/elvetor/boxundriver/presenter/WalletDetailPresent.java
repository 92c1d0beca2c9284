package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.http.response.WalletDetailResponse;
import com.elvetor.boxundriver.model.WalletDetailModel;
import com.elvetor.boxundriver.model.api.WalletDetailApi;
import com.elvetor.boxundriver.presenter.view.WalletDetailView;

/**
 * Results for refresh and load-more arrive through separate callbacks. Successes carry a request
 * code, and failures carry an error code and message instead. destroy is not overridden, so the
 * view stays referenced.
 */
public class WalletDetailPresent extends BasePresenter {

    private WalletDetailView view;
    private WalletDetailModel model;

    public WalletDetailPresent(Context context, WalletDetailView view) {
        super(context);
        this.view = view;
        this.model = new WalletDetailModel(WalletDetailApi.class, this);
    }

    public void onGetDetail(String type, int page) {
        model.onGetDetail(type, page);
    }

    public void onRefreshListSuccess(int requestCode, WalletDetailResponse data) {
        if(this.view != null) {
            this.view.onRefreshListSuccess(requestCode, data);
        }
    }

    /**
     * Only the refresh failure carries an extra int ahead of the code and message.
     */
    public void onRefreshListFailed(int requestCode, String code, String msg) {
        if(this.view != null) {
            this.view.onRefreshListFailed(requestCode, code, msg);
        }
    }

    public void onLoadMoreListSuccess(int requestCode, WalletDetailResponse data) {
        if(this.view != null) {
            this.view.onLoadMoreListSuccess(requestCode, data);
        }
    }

    public void onLoadMoreListFailed(String code, String msg) {
        if(this.view != null) {
            this.view.onLoadMoreListFailed(code, msg);
        }
    }
}
