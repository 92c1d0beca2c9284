package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.http.response.WalletDetailResponse;

public interface WalletDetailView {
    void onRefreshListSuccess(int refresh, WalletDetailResponse response);

    void onRefreshListFailed(int errcode, String msg, String success);

    void onLoadMoreListSuccess(int load, WalletDetailResponse response);

    void onLoadMoreListFailed(String errcode, String msg);
}
