/*
 * Handles a deposit payout and a payment password check through DepositModel and reports each
 * through its own success and failure methods on DepositView. A failure carries a String code and
 * a result text, not an int code.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.DepositModel;
import com.elvetor.boxundriver.model.api.DepositApi;
import com.elvetor.boxundriver.presenter.view.DepositView;

public class DepositPresent extends BasePresenter {
    private DepositView view;
    private DepositModel model;

    public DepositPresent(Context context, DepositView view) {
        super(context);
        this.view = view;
        model = new DepositModel(DepositApi.class, this);
    }

    /**
     * 定金支付
     * @param amount
     * @param payeeAccount
     * @param payeeRealName
     * @param remark
     */
    public void onDeposit(String amount, String payeeAccount, String payeeRealName, String remark) {
        // All values go to the model as given. The amount stays a string here.
        model.onDeposit(amount, payeeAccount, payeeRealName, remark);
    }

    /**
     * 调用接口，检测密码
     * @param password 密码
     */
    public void checkPwd(String password) {
       // The password goes to the model as entered. Its outcome is reported through onCheckSuccess
       // and onCheckFailed, which are kept apart from the deposit callbacks.
       model.checkPwd(password);
    }

    public void onDepositSuccess() {
        if (view != null) {
            view.onDepositSuccess();
        }
    }

    public void onDepositFailed(String code, String result) {
        if (view != null) {
            view.onDepositFailed(code, result);
        }
    }

    public void onCheckSuccess() {
        if (view != null) {
            view.onCheckSuccess();
        }
    }

    /**
     * The code and the result text are both Strings, forwarded unchanged.
     */
    public void onCheckFailed(String code, String result) {
        if (view != null) {
            view.onCheckFailed(code, result);
        }
    }
}
