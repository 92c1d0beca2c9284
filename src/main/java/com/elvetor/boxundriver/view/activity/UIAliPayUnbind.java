/*
 * Lets the user unbind a payment account by entering an SMS verification code. The account arrives
 * as a serializable "Finacct" extra and its text is shown on screen. Tapping the code link asks
 * MsgPresenter to send a code and starts a one-second Timer that posts to a main-thread Handler,
 * which counts the link label down from 60 and then re-enables it. Submitting the code goes
 * through AliPayUnBindPresent, whose success or failure callbacks open a result dialog. Dismissing
 * that dialog ends the screen with RESULT_OK.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.transition.Slide;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.AliPayBindResultDlg;
import com.elvetor.boxundriver.model.entity.FinAcct;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.AliPayUnBindPresent;
import com.elvetor.boxundriver.presenter.MsgPresenter;
import com.elvetor.boxundriver.presenter.view.AliPayUnBindView;
import com.elvetor.boxundriver.presenter.view.MsgView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.custom.WindowLayout;

import java.util.Timer;
import java.util.TimerTask;

public class UIAliPayUnbind extends BaseActivity implements View.OnClickListener, AliPayBindResultDlg.OnOperationListener, MsgView, AliPayUnBindView {

    private RelativeLayout back;
    private EditText codeInput;
    private TextView ali_pay_account;
    private FinAcct finAcct;
    private TextView tv_code_tip;
    private TextView msg_code_link;
    private Button unbindBtn;

    private String disableTitle;
    private String enableTitle;
    private WindowLayout mainView;
    /**
     * Created on the first result and then reused, so the listener is attached only once.
     */
    private AliPayBindResultDlg dlg = null;

    private Timer timer;
    private TimerTask task;
    /**
     * Blocks repeat code requests until the presenter reports success or failure. The countdown
     * keeps the link disabled separately.
     */
    private boolean isCodeRequesting = false;

    protected AliPayUnBindPresent aPresenter;
    protected MsgPresenter presenter;

    private static final int CHECK_SEND = 0x101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //进入
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            slide.setDuration(200);
            getWindow().setEnterTransition(slide);

            //退出
            Slide slide2 = new Slide();
            slide2.setMode(Visibility.MODE_OUT);
            slide2.setSlideEdge(Gravity.LEFT);
            slide2.setDuration(200);
            getWindow().setReturnTransition(slide2);
        }

        setContentView(R.layout.ui_ali_pay_unbind);
        finAcct = (FinAcct) getIntent().getSerializableExtra("Finacct");
        initUI();
    }

    /**
     * Needs the "Finacct" extra to be present, because its account text is read right away. Also
     * needs the current user's phone number, for the hint.
     */
    private void initUI() {
        mainView = (WindowLayout) findViewById(R.id.root_view);
        finAcct = (FinAcct) getIntent().getSerializableExtra("Finacct");
        enableTitle = "获取验证码";
        disableTitle = getString(R.string.msg_code_link_disable);
        back = (RelativeLayout) findViewById(R.id.top_bar_back);
        back.setOnClickListener(this);

        codeInput = (EditText) findViewById(R.id.code_input);
        ali_pay_account = (TextView) findViewById(R.id.ali_pay_account);
        ali_pay_account.setText(finAcct.getAccInfo());

        tv_code_tip = (TextView) findViewById(R.id.tv_code_tip);
        tv_code_tip.setText(getTips());
        msg_code_link = (TextView) findViewById(R.id.msg_code_link);
        msg_code_link.setOnClickListener(this);
        unbindBtn = (Button) findViewById(R.id.unbind_link);
        unbindBtn.setOnClickListener(this);

        presenter = new MsgPresenter(this, this);
        aPresenter = new AliPayUnBindPresent(this, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.msg_code_link) {
            requestCode();
        } else if (v.getId() == R.id.unbind_link) {
            // The empty check uses trimmed text, but the untrimmed text is what gets sent.
            if (codeInput.getText().toString().trim().isEmpty()) {
                ToastUtils.showToast(UIAliPayUnbind.this, "请输入验证码。");
            } else {
                aPresenter.onUnBind(finAcct.getId(), codeInput.getText().toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Seconds left in the resend countdown. Both startCheckSend and the Handler reset it to 60.
     */
    private int count = 60;

    /**
     * Disables the link before the request's outcome is known, so repeated taps cannot send
     * several codes. A failure callback undoes this.
     */
    private final void requestCode() {
        if (isCodeRequesting)
            return;
        presenter.checkPhone(Me.info().phone, "7");
        msg_code_link.setEnabled(false);
        msg_code_link.setClickable(false);
        isCodeRequesting = true;
        startCheckSend();
    }

    /**
     * The task fires at once and then every 1000 ms, so the label shows 60 on the first tick. The
     * tick after the one showing 1 comes about 60 s after the tap and restores the link.
     */
    private void startCheckSend() {
        count = 60;
        if (timer == null) {
            timer = new Timer(true);
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHECK_SEND);
                }
            };
        }
        timer.schedule(task, 0, 1000);
    }

    /**
     * Both fields must be set to null. A cancelled Timer cannot schedule again, and a TimerTask
     * can be scheduled only once, so the next startCheckSend needs new objects. Removing queued
     * CHECK_SEND messages stops a tick that was already posted from updating the label after
     * cancellation.
     */
    private void cancelCheckSend() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (handler != null)
            handler.removeMessages(CHECK_SEND);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more ticks reach the Handler and touch views after the activity is
        // gone.
        cancelCheckSend();
        super.onDestroy();
    }


    @Override
    public void onRequestMsgCodeSuccess() {
        isCodeRequesting = false;
    }

    @Override
    public void onRequestMsgCodeFailed(String resultCode, String msg) {
        isCodeRequesting = false;
        cancelCheckSend();
        msg_code_link.setEnabled(true);
        msg_code_link.setText(enableTitle);
        msg_code_link.setClickable(true);
        ToastUtils.showToast(UIAliPayUnbind.this, msg);
    }

    private String getTips() {
        String phone = Me.info().phone;
        // Keeps the first three and the last four of eleven characters. For example, "12345678901"
        // becomes "123****8901". A number shorter than 11 characters makes substring throw.
        phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        return "点击获取验证码，短信将发至：" + phone;
    }

    /**
     * Built on the main thread as the activity is constructed, so its messages run on the UI
     * thread even though the Timer fires on a background thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_SEND:
                    if (count > 0) {
                        msg_code_link.setText(String.format(disableTitle, count));
                        count--;
                    } else {
                        msg_code_link.setText(enableTitle);
                        if (!msg_code_link.isEnabled()) {
                            msg_code_link.setEnabled(true);
                        }
                        msg_code_link.setClickable(true);
                        count = 60;
                        cancelCheckSend();
                    }
                    break;
            }
        }
    };

    /**
     * Result codes: 0 means success, -1 means wrong code and -2 means general failure. Any other
     * value shows no dialog.
     */
    private void onSubmit(int result) {
        if (this.dlg == null) {
            this.dlg = new AliPayBindResultDlg(this);
            this.dlg.setListener(this);
        }
        if (result == 0) {
            this.dlg.show(getResources().getDrawable(R.mipmap.ali_pay_unbind_icon), "解绑成功");
        } else if (result == -1) { //验证码错误
            this.dlg.show(getResources().getDrawable(R.mipmap.ali_pay_unbind_icon), "解绑失败,验证码错误。");
        } else if (result == -2) {
            this.dlg.show(getResources().getDrawable(R.mipmap.ali_pay_unbind_icon), "解绑失败");
        }
    }

    @Override
    public void onKnow() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUnBindSuccess() {
        onSubmit(0);
    }

    @Override
    public void onUnBindFailed(int errorcode, String errormsg) {
        ToastUtils.showToast(UIAliPayUnbind.this, errormsg);
        onSubmit(-2);
    }
}
