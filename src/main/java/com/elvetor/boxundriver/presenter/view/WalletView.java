/*
 * Delivers loaded WalletInfo, or a string code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.WalletInfo;

public interface WalletView {

    void onLoadWalletSuccess(WalletInfo wallet);

    void onLoadWalletFailed(String code, String msg);
}
