/*
 * Sends a cash withdrawal request and a payment-password check for the current user. Each outcome
 * goes to the DepositPresent on the main thread. The two calls are independent here: nothing in
 * this class makes onDeposit wait for a successful checkPwd. Error codes arrive as strings through
 * BXObserver.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.model.api.DepositApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.DepositPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 取现操作逻辑
 */

public class DepositModel extends BaseModel<DepositApi> {

    private DepositApi depositApi = NEW_BUILDER.build().create(DepositApi.class);

    private DepositPresent presenter;

    public DepositModel(Class<DepositApi> clz, DepositPresent presenter) {
        super(clz);
        this.presenter = presenter;
    }

    /**
     * Sends the amount as given, without parsing it. alipay goes out as the payee account and name
     * as the payee real name, along with the user id from Me.info().
     */
    public void onDeposit(String amount, String alipay, String name, String remark) {
        Map<String, Object> param = new HashMap<>();
        param.put("amount", amount);
        param.put("payeeAccount", alipay);
        param.put("payeeRealName", name);
        param.put("remark", remark);
        param.put("userId", Me.info().id);

        depositApi.onDeposit(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse response) {
                        if (presenter != null) {
                            presenter.onDepositSuccess();
                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        if (presenter != null) {
                            presenter.onDepositFailed(code, msg);
                        }
                    }
                });
    }

    /**
     * Sends the user id and the password. Success calls onCheckSuccess, and failure passes the
     * code and message to onCheckFailed.
     */
    public void checkPwd(String pwd) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", Me.info().id);
        param.put("payPassword", pwd);
        depositApi.checkPwd(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse response) {
                        if (presenter != null) {
                            presenter.onCheckSuccess();
                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        if (presenter != null) {
                            presenter.onCheckFailed(code, msg);
                        }
                    }
                });
    }

}
