/*
 * Paged wallet detail callbacks. Refresh success and failure, and load-more success, echo the
 * caller's requestCode so a response can be matched to its request.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.http.response.WalletDetailResponse;

public interface WalletDetailView {
    void onRefreshListSuccess(int requestCode, WalletDetailResponse response);

    void onRefreshListFailed(int requestCode, String code, String msg);

    void onLoadMoreListSuccess(int requestCode, WalletDetailResponse response);

    /**
     * Load-more failure is the only callback here without a requestCode.
     */
    void onLoadMoreListFailed(String code, String msg);
}
