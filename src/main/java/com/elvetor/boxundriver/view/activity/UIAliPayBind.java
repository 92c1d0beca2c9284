/*
 * Binds an Alipay account from an account, real name and SMS code that the user enters.
 * requestCode checks the first two fields and asks MsgPresenter to send a code to the stored
 * phone. It also starts a Timer whose ticks are posted to the Handler, which counts the link down
 * and re-enables it at zero. The bind button opens a confirmation dialog whose onOk hands the
 * three fields to AliPayBindPresent. The bind outcome appears in a result dialog, and
 * acknowledging it finishes with RESULT_OK. The countdown is stopped when the code request fails
 * and in onDestroy.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.elvetor.boxundriver.dialog.AliPayBindDlg;
import com.elvetor.boxundriver.dialog.AliPayBindResultDlg;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.AliPayBindPresent;
import com.elvetor.boxundriver.presenter.MsgPresenter;
import com.elvetor.boxundriver.presenter.view.AliPayBindView;
import com.elvetor.boxundriver.presenter.view.MsgView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.custom.WindowLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付宝账号绑定页
 */
public class UIAliPayBind extends BaseActivity implements
        View.OnClickListener, AliPayBindDlg.OnOperationListener, AliPayBindResultDlg.OnOperationListener, MsgView, AliPayBindView {
    private static final int CHECK_SEND = 0x101;
    protected MsgPresenter presenter;
    private WindowLayout mainView;
    private RelativeLayout back;
    private TextView tv_code_tip;
    private EditText accountInput, //支付宝账号
            nameInput, //支付宝实名姓名
            codeInput;//验证码
    private  String enableTitle;
    private  String disableTitle;
    private Button bindBtn;
    private TextView msg_code_link;


    /**
     * Blocks a second code request while one is in flight; cleared by both presenter callbacks.
     */
    private boolean isCodeRequesting = false;//防重复

    private AliPayBindPresent aPresent;

    private AliPayBindDlg dlg=null;
    private AliPayBindResultDlg resultDlg=null;

    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left on the resend countdown.
     */
    private int count = 60;
    /**
     * The Handler belongs to the thread that built the activity, so the link is updated on the UI
     * thread while the timer thread only posts messages. With count 60 the ticks show 60 down to
     * 1, and the 61st tick re-enables the link and stops the timer.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == CHECK_SEND) {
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
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            slide.setDuration(200L);
            this.getWindow().setEnterTransition(slide);
            Slide returnSlide = new Slide();
            returnSlide.setMode(Visibility.MODE_OUT);
            returnSlide.setSlideEdge(Gravity.LEFT);
            returnSlide.setDuration(200L);
            getWindow().setReturnTransition(returnSlide);
        }
        setContentView(R.layout.ui_ali_pay_bind);
        initUI();
    }

    private void initUI() {
        mainView = (WindowLayout) findViewById(R.id.root_view);
        enableTitle="获取验证码";
        // disableTitle is a format string that receives the remaining seconds.
        disableTitle = getString(R.string.msg_code_link_disable);

        back = (RelativeLayout) findViewById(R.id.top_bar_back);
        back.setOnClickListener(this);

        accountInput = (EditText) findViewById(R.id.account_input);
        nameInput = (EditText) findViewById(R.id.name_input);
        codeInput = (EditText) findViewById(R.id.code_input);
        tv_code_tip=(TextView)findViewById(R.id.tv_code_tip);
        // getTips needs Me.info().phone to be set when the screen opens.
        tv_code_tip.setText(getTips());

        msg_code_link = (TextView) findViewById(R.id.msg_code_link);
        msg_code_link.setOnClickListener(this);
        bindBtn = (Button) findViewById(R.id.bind_link);
        bindBtn.setOnClickListener(this);
        presenter = new MsgPresenter(this, this);
        aPresent = new AliPayBindPresent(this, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            onBackPressed();
        } else if (v.getId() == R.id.msg_code_link) {
            requestCode();
        } else if (v.getId() == R.id.bind_link) {
            this.onSubmit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @SuppressWarnings("deprecation")
    private final void requestCode() {
        if (isCodeRequesting) {
            return;
        }
        if (TextUtils.isEmpty(accountInput.getText())) {
            ToastUtils.showToast(this, "请填写支付宝账号");
            return;
        }
        if (TextUtils.isEmpty(nameInput.getText())) {
            ToastUtils.showToast(this, "请填写支付宝实名姓名");
            return;
        }
        presenter.checkPhone(Me.info().phone, "6");
        // The link is disabled for the whole countdown, so taps stay ignored after a successful
        // request clears isCodeRequesting.
        msg_code_link.setEnabled(false);
        msg_code_link.setClickable(false);
        isCodeRequesting = true;
        startCheckSend();
    }

    private void startCheckSend() {
        // 初始化计时器
        count = 60;
        // Timer(true) runs on a daemon thread. A cancelled Timer or TimerTask cannot be scheduled
        // again, which is why cancelCheckSend nulls both and a fresh pair is built here.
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
        // 立即执行，每隔1秒执行一次
        timer.schedule(task, 0, 1000);
    }

    private void cancelCheckSend() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (handler != null) {
            // Drops ticks already queued so none updates the link after cancellation.
            handler.removeMessages(CHECK_SEND);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before destruction so no tick is posted to a finished activity.
        cancelCheckSend();
        super.onDestroy();
    }

    @Override
    public void onRequestMsgCodeSuccess() {
        // Only the flag clears; the countdown keeps running and the link stays disabled until it
        // ends.
        isCodeRequesting=false;
    }

    @Override
    public void onRequestMsgCodeFailed(String errCode, String errMsg) {
        // Stops the countdown and restores the link at once so the user can try again.
        isCodeRequesting=false;
        cancelCheckSend();
        msg_code_link.setEnabled(true);
        msg_code_link.setText(enableTitle);
        msg_code_link.setClickable(true);
        ToastUtils.showToast(this, errMsg);
    }
    /**
     * Keeps the first three and last four characters of the phone and masks the middle four. The
     * phone needs at least 11 characters, or substring throws.
     */
    private String getTips(){
        String raw=Me.info().phone;
        String phone=raw.substring(0,3)+"****"+raw.substring(7,11);
        return "点击获取验证码，短信将发至："+phone;
    }


    private void onSubmit(){
        // The confirmation dialog is created once and reused, showing the account and name entered
        // at submit time.
        if (dlg==null){
            dlg=new AliPayBindDlg(this);
            dlg.setListener(this);
        }
        dlg.show(accountInput.getText().toString(),nameInput.getText().toString());
    }
    private void onSubmit(int code){
        if(resultDlg==null){
            resultDlg=new AliPayBindResultDlg(this);
            resultDlg.setListener(this);
        }
        // 0 means success, -1 a wrong code and -2 a general failure; any other value shows no
        // dialog.
        if(code==0){
            resultDlg.show(getResources().getDrawable(R.mipmap.ali_pay_bind_icon),"绑定成功");
        }else if(code==-1){
            resultDlg.show(getResources().getDrawable(R.mipmap.ali_pay_bind_icon),"绑定失败,验证码错误。");
        }else if(code==-2){
            resultDlg.show(getResources().getDrawable(R.mipmap.ali_pay_bind_icon),"绑定失败");
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onOk() {
        // Called when the confirmation dialog is accepted; its onCancel above does nothing, which
        // leaves the form as it is.
        aPresent.onBind(accountInput.getText().toString(),
                nameInput.getText().toString(),
                codeInput.getText().toString());
    }

    @Override
    public void onKnow() {
        // Runs for any result dialog outcome, so the caller receives RESULT_OK after a failure as
        // well.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBindSuccess() {
        onSubmit(0);
    }

    @Override
    public void onBindFailed(int errCode, String errMsg) {
        // Shows the server message as a toast, then the generic failure dialog.
        ToastUtils.showToast(this, errMsg);
        onSubmit(-2);
    }
}
