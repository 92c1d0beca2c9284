package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.http.response.WalletDetailResponse;
import com.elvetor.boxundriver.model.WalletDetailModel;
import com.elvetor.boxundriver.model.api.WalletDetailApi;
import com.elvetor.boxundriver.presenter.view.WalletDetailView;

/**
 * Results for refresh and load-more arrive through separate callbacks. Successes carry the page
 * that was passed in, and failures carry a message and time instead. destroy is not overridden, so
 * the view stays referenced.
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

    public void onRefreshListSuccess(int page, WalletDetailResponse data) {
        if(this.view != null) {
            this.view.onRefreshListSuccess(page, data);
        }
    }

    /**
     * Only the refresh failure carries an extra int ahead of the message.
     */
    public void onRefreshListFailed(int type, String msg, String time) {
        if(this.view != null) {
            this.view.onRefreshListFailed(type, msg, time);
        }
    }

    public void onLoadMoreListSuccess(int page, WalletDetailResponse data) {
        if(this.view != null) {
            this.view.onLoadMoreListSuccess(page, data);
        }
    }

    public void onLoadMoreListFailed(String msg, String time) {
        if(this.view != null) {
            this.view.onLoadMoreListFailed(msg, time);
        }
    }
}
