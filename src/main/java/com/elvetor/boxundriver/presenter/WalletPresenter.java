/*
 * One presenter serves two screens, chosen by which constructor is used. WalletView receives
 * wallet-loading results, while ChargeView receives Alipay order info and balance-refresh results.
 * The view that was not supplied stays null, so callbacks meant for it are dropped. Unlike the
 * other presenters, the model is built without an API class.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.http.response.RefreshPayResponse;
import com.elvetor.boxundriver.model.WalletModel;
import com.elvetor.boxundriver.model.entity.WalletInfo;
import com.elvetor.boxundriver.presenter.view.ChargeView;
import com.elvetor.boxundriver.presenter.view.WalletView;

public class WalletPresenter extends BasePresenter {

    private WalletModel model;
    private WalletView walletView;
    private ChargeView chargeView;

    /**
     * Only walletView is set, so the charge callbacks below do nothing for this instance.
     */
    public WalletPresenter(Context context, WalletView view) {
        super(context);
        this.walletView = view;
        model = new WalletModel(this);
    }

    /**
     * Only chargeView is set, so onLoadWalletSuccess and onLoadWalletFailed are dropped.
     */
    public WalletPresenter(Context context, ChargeView view) {
        super(context);
        this.chargeView = view;
        model = new WalletModel(this);
    }

    public void loadWallet() {
        model.loadWallet();
    }

    /**
     * amount goes to the model as a string, unchecked.
     */
    public void getAlipayInfo(String amount) {
        model.getAlipayInfo(amount);
    }

    public void refreshBalance() {
        model.refreshBalance();
    }

    public void onLoadWalletSuccess(WalletInfo walletInfo) {
        if(this.walletView != null) {
            this.walletView.onLoadWalletSuccess(walletInfo);
        }
    }

    /**
     * Failure codes here are strings, not ints.
     */
    public void onLoadWalletFailed(String failCode, String message) {
        if(this.walletView != null) {
            this.walletView.onLoadWalletFailed(failCode, message);
        }
    }

    public void onGetAlipayInfoSuccess(String payOrderNum) {
        if(this.chargeView != null) {
            this.chargeView.onGetAlipayInfoSuccess(payOrderNum);
        }
    }

    public void onGetAlipayInfoFailed(String code, String message) {
        if(this.chargeView != null) {
            this.chargeView.onGetAlipayInfoFailed(code, message);
        }
    }

    /**
     * Balance refresh reports only success to the view from this class.
     */
    public void onRefreshBalanceSuccess(RefreshPayResponse response) {
        if(this.chargeView != null) {
            this.chargeView.onRefreshBalanceSuccess(response);
        }
    }

}
