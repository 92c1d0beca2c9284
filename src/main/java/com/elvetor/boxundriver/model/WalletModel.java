/*
 * Handles the current user's wallet requests through WalletApi: reading the balance, fetching
 * payment information for a cash amount, and refreshing the balance. Each call reads the user id
 * from Me.info(), and getAlipayInfo also reads the token. Each request runs on an RxJava I/O
 * thread, and the BXObserver callbacks run on the Android main thread, where results go to the
 * WalletPresenter. Responses arrive as BXResponse and are cast to the expected subtype only after
 * an instanceof check.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.http.response.RefreshPayResponse;
import com.elvetor.boxundriver.http.response.WalletResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.WalletApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.WalletPresenter;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WalletModel extends BaseModel<WalletApi> {

    private WalletApi walletApi = NEW_BUILDER.build().create(WalletApi.class);

    private WalletPresenter presenter;

    /**
     * Fixes the service class to WalletApi.class, so callers supply only the presenter.
     */
    public WalletModel(WalletPresenter presenter) {
        super(WalletApi.class);
        this.presenter = presenter;
    }

    public void loadWallet() {
        String userId = Me.info().id;
        walletApi.getWalletInfo(userId, 1).doOnSubscribe(disposable -> {
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse baseResponse) {
                        // The response is logged before the presenter check, so it is logged even
                        // when there is no presenter.
                        LogUtils.d("钱包信息："+new Gson().toJson(baseResponse));
                        if (presenter != null) {
                            // A success whose body is not a WalletResponse is reported as a
                            // failure with code "-1" and a fixed message. With a presenter set, a
                            // finished request therefore always ends in exactly one of the two
                            // wallet callbacks.
                            if (baseResponse instanceof WalletResponse) {
                                WalletResponse walletResponse = (WalletResponse) baseResponse;
                                presenter.onLoadWalletSuccess(walletResponse.getWalletAmount());
                            } else {
                                presenter.onLoadWalletFailed("-1","数据结构异常");
                            }
                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        if (presenter != null) {
                            presenter.onLoadWalletFailed(code, msg);
                        }
                    }
                });
    }

    /**
     * Sends the session token as well as the user id and cash amount. On success only the response
     * message text is forwarded, not a typed result.
     */
    public void getAlipayInfo(String cashNum) {
        // The token and id are read from Me.info() when the call is made, not when the model is
        // built.
        walletApi.getAlipayInfo(Me.info().token, Me.info().id, cashNum)
                .doOnSubscribe(disposable -> {
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse baseResponse) {
                        LogUtils.d("支付宝信息获取成功："+new Gson().toJson(baseResponse));
                        if (presenter != null) {
                            presenter.onGetAlipayInfoSuccess(baseResponse.getMessage());
                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        if (presenter != null) {
                            presenter.onGetAlipayInfoFailed(code,msg);
                        }
                    }
                });
    }

    /**
     * Unlike loadWallet, a failed request produces no presenter callback, because onErr is empty.
     * A body that is not a RefreshPayResponse also produces none, because the instanceof check has
     * no else branch.
     */
    public void refreshBalance(){
        String userId = Me.info().id;
        walletApi.refreshBalance(userId).doOnSubscribe(disposable -> {
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse baseResponse) {
                        LogUtils.d("支付宝信息获取成功："+new Gson().toJson(baseResponse));
                        if (presenter != null) {
                            if(baseResponse instanceof RefreshPayResponse){
                                // The whole RefreshPayResponse is handed over, not just one amount
                                // from it.
                                RefreshPayResponse payResponse = (RefreshPayResponse) baseResponse;
                                presenter.onRefreshBalanceSuccess(payResponse);
                            }

                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                    }
                });
    }
}
