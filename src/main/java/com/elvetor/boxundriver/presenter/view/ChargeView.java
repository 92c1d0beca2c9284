/*
 * Callbacks for a charge screen: a refreshed balance response, an Alipay order string on success,
 * or a string code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.http.response.RefreshPayResponse;

public interface ChargeView {
    void onRefreshBalanceSuccess(RefreshPayResponse reponse);
    void onGetAlipayInfoSuccess(String orderString);
    void onGetAlipayInfoFailed(String code, String msg);
}
