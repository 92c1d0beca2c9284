/*
 * Withdrawal screen that takes the cash balance string and the bound account from the Intent
 * extras set by UIWallet. A text watcher compares each entered amount with the balance to color
 * and enable the withdraw button, and onDeposit checks the amount again before opening the payment
 * password dialog. The steps must run in order: inputFinish hashes the password and asks
 * DepositPresent to check it, onCheckSuccess then submits the withdrawal, and onDepositSuccess
 * switches to the result panel. From there the submit button closes the screen with RESULT_OK so
 * the wallet reloads.
 */
package com.elvetor.boxundriver.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.OnPasswordInputFinish;
import com.elvetor.boxundriver.dialog.PayPwdDlg;
import com.elvetor.boxundriver.model.entity.FinAcct;
import com.elvetor.boxundriver.presenter.DepositPresent;
import com.elvetor.boxundriver.presenter.view.DepositView;
import com.elvetor.boxundriver.utils.MD5Util;
import com.elvetor.boxundriver.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIWalletDeposit extends BaseActivity implements View.OnClickListener, DepositView, OnPasswordInputFinish {
    TextView deposit_money;
    EditText amount_input;
    Button deposit_link, submit;
    RelativeLayout top_bar_back;
    RelativeLayout rl_deposit_content, rl_deposit_result;
    TextView tv_all_deposit;
    TextView tv_deposit_money, tv_deposit_account, tv_ali_pay_account, tv_ali_pay_name;

    private DepositPresent present;
    private FinAcct finAcct;
    /**
     * Balance string from UIWallet; when the extra is missing, the label shows 0.0 instead.
     */
    private String balance;
    /**
     * Recreated on each showPayPwdDlg call and read again in inputFinish to get the typed
     * password.
     */
    private PayPwdDlg payPwdDlg;//支付密码对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wallet_deposit);
        balance = getIntent().getStringExtra("balance");
        finAcct = (FinAcct) getIntent().getSerializableExtra("Finacct");
        // initUI binds the views, so it must run before any of the texts below are set.
        initUI();
        if (balance != null) {
            deposit_money.setText("可提现金额 ￥" + balance);
        } else {
            deposit_money.setText("可提现金额 ￥0.0");
        }
        if (finAcct != null) {
            tv_ali_pay_account.setText(finAcct.getAccInfo());
            tv_ali_pay_name.setText(finAcct.getRealname());
        }
        onEditViewChange();
        // Created last; both the password check and the withdrawal request go through this
        // presenter.
        present = new DepositPresent(this, this);
    }

    private void initUI() {
        top_bar_back = (RelativeLayout) findViewById(R.id.top_bar_back);
        top_bar_back.setOnClickListener(this);
        //提现成功
        tv_deposit_money = (TextView) findViewById(R.id.tv_deposit_money);
        tv_deposit_account = (TextView) findViewById(R.id.tv_deposit_account);
        //提现
        tv_ali_pay_account = (TextView) findViewById(R.id.tv_ali_pay_account);
        tv_ali_pay_name = (TextView) findViewById(R.id.tv_ali_pay_name);
        deposit_money = (TextView) findViewById(R.id.deposit_money);
        amount_input = (EditText) findViewById(R.id.amount_input);

        tv_all_deposit = (TextView) findViewById(R.id.tv_all_deposit);
        tv_all_deposit.setOnClickListener(this);

        deposit_link = (Button) findViewById(R.id.deposit_link);
        deposit_link.setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        rl_deposit_content = (RelativeLayout) findViewById(R.id.rl_deposit_content);
        rl_deposit_result = (RelativeLayout) findViewById(R.id.rl_deposit_result);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 输入监听
     */
    public void onEditViewChange() {
        amount_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone decimal point, which the number pad lets through, is no amount yet.
                if (!TextUtils.isEmpty(s.toString()) && !".".equals(s.toString())) {
                    // E.g. entering "50" with a balance of "30.5" disables the button and turns
                    // the balance label red; clearing the input leaves the last colors as they
                    // were.
                    boolean isOutOfRange = Double.valueOf(s.toString()) > Double.valueOf(balance);
                    if (isOutOfRange) {
                        deposit_money.setTextColor(UIWalletDeposit.this.getResources().getColor(R.color.red_color));
                        deposit_link.setTextColor(UIWalletDeposit.this.getResources().getColor(R.color.line));
                        deposit_link.setEnabled(false);
                    } else {
                        deposit_money.setTextColor(UIWalletDeposit.this.getResources().getColor(R.color.home_menu_normal));
                        deposit_link.setTextColor(UIWalletDeposit.this.getResources().getColor(R.color.white));
                        deposit_link.setEnabled(true);
                    }
                }
            }
        });
    }

    //提现完成
    public void onDepositComplete() {
        // RESULT_OK makes UIWallet reload the balances.
        setResult(RESULT_OK);
        finish();
    }

    //提现成功
    private void depositSuccess(String amount, String account) {
        // Hides the form and shows the result panel in the same activity, so no other screen is
        // opened.
        rl_deposit_content.setVisibility(View.GONE);
        rl_deposit_result.setVisibility(View.VISIBLE);
        tv_deposit_money.setText("￥" + amount);
        tv_deposit_account.setText(account);
        long serverTime = System.currentTimeMillis() + 7200000;
        Date date = new Date(serverTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                // 后退
                break;
            case R.id.tv_all_deposit:
                onAllDeposit();
                //全部提现
                break;
            case R.id.deposit_link:
                onDeposit();
                //提现
                break;
            case R.id.submit:
                // 返回成功
                onDepositComplete();
                break;
        }
    }

    /**
     * 全部提现
     */
    public void onAllDeposit() {
        // Fills in the whole balance, which fires the watcher; an amount equal to the balance is
        // not out of range, so the button stays enabled.
        amount_input.setText(balance);
    }

    /**
     * 提现
     */
    public void onDeposit() {
        String account = finAcct.getAccInfo();//支付宝账号
        String money = amount_input.getText().toString().trim();//提现金额
        String realname = finAcct.getRealname();
        // Checks run in order: empty, then a lone decimal point or under 0.1, then above the
        // balance. The point is tested before parsing, so "0.05" is rejected while "0.1" and "."
        // are handled without a parse error.
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showToast(UIWalletDeposit.this, "金额不能为空，请输入金额...");
        } else if (".".equals(money) || Double.valueOf(money) < 0.1) {
            ToastUtils.showToast(UIWalletDeposit.this, "提现金额必须大于0.1元");
        } else if (Double.valueOf(money) > Double.valueOf(balance)) {
            ToastUtils.showToast(UIWalletDeposit.this, "金额不能大于可提现余额，请重新输入...");
        } else {
            // Passing all checks only opens the password dialog; the withdrawal itself is sent
            // later in onCheckSuccess.
            showPayPwdDlg();
        }
    }

    /**
     * 显示支付密码框
     */
    private void showPayPwdDlg() {
        payPwdDlg = null;
        if (payPwdDlg == null) {
            payPwdDlg = new PayPwdDlg(this);
            payPwdDlg.setListener(this);
        }
        payPwdDlg.show();
    }


    /**
     * 请求提现成功
     */
    @Override
    public void onDepositSuccess() {
        // 如果提现成功，通知结果页面提现的结果
        // The wallet reloads however this screen is left after a withdrawal, not only by submit.
        setResult(RESULT_OK);
        // Reads the same input field that onCheckSuccess submitted, so the result panel shows the
        // amount that was sent.
        final String amount = amount_input.getText().toString();
        final String account = finAcct.getAccInfo();
        depositSuccess(amount, account);
    }

    /**
     * 请求提现失败
     */
    @Override
    public void onDepositFailed(String operation, String msg) {
        ToastUtils.showToast(UIWalletDeposit.this, msg);
    }

    /**
     * 密码校验正确
     */
    @Override
    public void onCheckSuccess() {
        ToastUtils.showToast(UIWalletDeposit.this, "支付密码正确");
        String account = finAcct.getAccInfo();//支付宝账号
        String money = amount_input.getText().toString();//提现金额
        String realname = finAcct.getRealname();
        // Sends the raw input text, without the trim applied during validation in onDeposit.
        present.onDeposit(money, account, realname, "");
    }

    /**
     * 密码检验失败
     */
    @Override
    public void onCheckFailed(String operation, String msg) {
        ToastUtils.showToast(UIWalletDeposit.this, msg);
    }

    /**
     * 输入密码结束
     */
    @Override
    public void inputFinish() {
        // The password is hashed with MD5 before it reaches the presenter; the dialog closes after
        // the check is sent, and the answer arrives in onCheckSuccess or onCheckFailed.
        String pwd = MD5Util.getMD5(payPwdDlg.getStrPassword());//验证支付密码
        present.checkPwd(pwd);
        if (payPwdDlg != null) {
            payPwdDlg.dismiss();
        }
    }

    @Override
    public void forgetPwd() {

    }

    @Override
    public void outfo() {

    }
}
