/*
 * Shows the wallet's total, cash and gift balances and the bound Alipay account, loaded through
 * WalletPresenter, which calls back onLoadWalletSuccess or onLoadWalletFailed. initUI starts the
 * loading indicator and the first load, and either callback hides the indicator again. Buttons
 * open the detail list, the withdrawal screen and the bind or unbind screens; the last three are
 * started for a result, and any RESULT_OK reloads the wallet so the figures follow the change.
 * finAcct from the latest load decides whether withdrawal and account info may open, and amount
 * carries the cash balance to the withdrawal screen.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.transition.Slide;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.model.entity.FinAcct;
import com.elvetor.boxundriver.model.entity.WalletInfo;
import com.elvetor.boxundriver.presenter.WalletPresenter;
import com.elvetor.boxundriver.presenter.view.WalletView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;

public class UIWallet extends BaseActivity implements View.OnClickListener, WalletView {
    private TextView ali_pay_account;
    private Button chargeBtn;
    private Button depositBtn;
    private TextView cashView;
    private TextView giftView;
    private TextView balanceView;
    private Button aliPayBind;
    private ImageView ig_tip_icon;
    private LinearLayout ali_pay_show;
    protected WalletPresenter presenter;
    protected String topupBalance;
    protected String earningsMoney;
    /**
     * Parsed from the cash balance on each load; a parse failure keeps the previous value, 0.0 at
     * first.
     */
    private float cashAmount = 0.0f;
    /**
     * Set twice in each load, but its final value is the cash balance string, which onDeposit
     * sends as the "balance" extra.
     */
    protected String amount = "0.00";

    private View loadingBox;
    private AVLoadingIndicatorView loading;
    /**
     * Null until a load reports a bound account; null means unbound and blocks withdrawal and the
     * account info screen.
     */
    private FinAcct finAcct;

    /**
     * Request codes that let onActivityResult tell which child screen returned.
     */
    public static final int SHOW_DEPOSIT_REQUEST_CODE = 0x100;
    public static final int SHOW_BIND_REQUEST_CODE = 0x101;
    public static final int SHOW_UNBIND_REQUEST_CODE = 0x102;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window slide transitions need API 21, so older devices open this screen without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide enter = new Slide();
            enter.setSlideEdge(Gravity.RIGHT);
            enter.setDuration(200);
            getWindow().setEnterTransition(enter);
            Slide exit = new Slide();
            exit.setMode(Visibility.MODE_OUT);
            exit.setSlideEdge(Gravity.LEFT);
            exit.setDuration(200);
            getWindow().setReturnTransition(exit);
        }

        setContentView(R.layout.ui_wallet);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.charge_list_link).setOnClickListener(this);
        ali_pay_show = (LinearLayout) findViewById(R.id.ali_pay_show);
        ali_pay_show.setOnClickListener(this);
        ig_tip_icon = (ImageView) findViewById(R.id.ig_tip_icon);
        ali_pay_account = (TextView) findViewById(R.id.ali_pay_account);
        aliPayBind = (Button) findViewById(R.id.btn_ali_pay_bind);
        aliPayBind.setOnClickListener(this);
        chargeBtn = (Button) findViewById(R.id.charge_link);
        chargeBtn.setOnClickListener(this);
        depositBtn = (Button) findViewById(R.id.deposit_link);
        depositBtn.setOnClickListener(this);
        balanceView = (TextView) findViewById(R.id.balance_view);
        cashView = (TextView) findViewById(R.id.cash_view);
        giftView = (TextView) findViewById(R.id.gift_view);

        loadingBox = findViewById(R.id.loading_box);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(getResources().getColor(R.color.red));
        loading.show();

        // The presenter reports back to this activity through the WalletView callbacks.
        presenter = new WalletPresenter(this, this);
        presenter.loadWallet();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.charge_list_link) {
            onShowChargeList();
        } else if (v.getId() == R.id.deposit_link) {
            onDeposit(finAcct);
        } else if (v.getId() == R.id.btn_ali_pay_bind) {
            onAliPayBind();
        } else if (v.getId() == R.id.ali_pay_show) {
            onBindInfo(finAcct);
        }
    }

    @Override
    public void onLoadWalletSuccess(WalletInfo wallet) {
        // Replaced on every load, so binding or unbinding elsewhere shows here after the reload in
        // onActivityResult.
        finAcct = wallet.getFinAcct();

        if (finAcct != null) {
            // 已绑定
            ali_pay_show.setClickable(true);
            ali_pay_account.setText(finAcct.getAccInfo());
            // Account status 3 is shown in red and any other or null status in blue; the null
            // check comes first because comparing a null boxed value with 3 would throw.
            if (finAcct.getAccStatus() != null && finAcct.getAccStatus() == 3) {
                ali_pay_account.setTextColor(getResources().getColor(R.color.red));
            } else {
                ali_pay_account.setTextColor(getResources().getColor(R.color.blue_press));
            }
            // With an account bound, the bind button is hidden and the row itself becomes the way
            // into the account info.
            aliPayBind.setVisibility(View.GONE);
            ig_tip_icon.setVisibility(View.VISIBLE);
        } else {
            // 未绑定
            ali_pay_show.setClickable(false);
            ali_pay_account.setText("未绑定支付宝账号");
            ali_pay_account.setTextColor(getResources().getColor(R.color.orange));
            aliPayBind.setVisibility(View.VISIBLE);
            ig_tip_icon.setVisibility(View.GONE);
        }
        // decimalFormat parses this string, so a balance of "12.5" shows as "12.50".
        amount = String.valueOf(wallet.getBalance());
        balanceView.setText(decimalFormat(amount));
        cashView.setText(String.valueOf(wallet.getCashBalance()));
        giftView.setText(String.valueOf(wallet.getNotCashBalance()));

        topupBalance = wallet.getTopupBalance();//充值
        earningsMoney = wallet.getBalance();//收益
        // A non-numeric cash balance is only logged and leaves cashAmount unchanged.
        try {
            cashAmount = Float.parseFloat(wallet.getCashBalance());//可提现
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Overwrites the total balance stored a few lines above, so the withdrawal screen receives
        // the cash balance.
        amount = wallet.getCashBalance();//提现页的可提现金额

        if (loadingBox != null) loadingBox.setVisibility(View.INVISIBLE);
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
            loading.hide();
        }
    }

    @Override
    public void onLoadWalletFailed(String operation, String msg) {
        // Does nothing once the screen is already closing; otherwise it closes the screen and
        // shows the error text.
        if (isFinishing()) return;
        finish();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        if (loadingBox != null) loadingBox.setVisibility(View.INVISIBLE);
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
            loading.hide();
        }
    }

    protected void onCharge() {
    }

    protected void onShowChargeList() {
        startActivity(new Intent(this, UIWalletDetail.class));
    }

    protected void onDeposit(FinAcct finAcct) {
        // Withdrawal needs a bound account; without one only a toast is shown.
        if (finAcct != null) {
            Intent intent = new Intent();
            intent.setClass(UIWallet.this, UIWalletDeposit.class);
            intent.putExtra("balance", amount);
            intent.putExtra("Finacct", finAcct);
            startActivityForResult(intent, SHOW_DEPOSIT_REQUEST_CODE);
        } else {
            ToastUtils.showToast(UIWallet.this, "未绑定支付宝，请先绑定。");
        }
    }

    /**
     * 支付宝账号绑定
     */
    protected void onAliPayBind() {
        Intent intent = new Intent();
        intent.setClass(UIWallet.this, UIAliPayBind.class);
        startActivityForResult(intent, SHOW_BIND_REQUEST_CODE);
    }

    /**
     * 支付宝账号信息
     */
    protected void onBindInfo(FinAcct finacct) {
        if (finacct != null) {
            Intent intent = new Intent();
            intent.setClass(UIWallet.this, UIAliPayUnbind.class);
            intent.putExtra("Finacct", finacct);
            startActivityForResult(intent, SHOW_UNBIND_REQUEST_CODE);
        } else {
            ToastUtils.showToast(UIWallet.this, "未绑定支付宝，请先绑定。");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; UIWalletDeposit sets it once a withdrawal succeeds, and the bind
        // screens are expected to set it after a change.
        if (resultCode == RESULT_OK) {
            if (requestCode == SHOW_DEPOSIT_REQUEST_CODE) {
                presenter.loadWallet();
                // 提现成功，更新自己的账户
            } else if (requestCode == SHOW_BIND_REQUEST_CODE) {
                presenter.loadWallet();
            }else if (requestCode == SHOW_UNBIND_REQUEST_CODE) {
                presenter.loadWallet();
            }
        }
    }

    private String decimalFormat(String bal) {
        double s = Double.parseDouble(bal);
        // Always shows two decimals, e.g. "7" becomes "7.00" and "3.456" becomes "3.46".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(s);
    }
}
