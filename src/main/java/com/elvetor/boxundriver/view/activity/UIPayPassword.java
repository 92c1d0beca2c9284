/*
 * Verifies the logged-in user's phone by SMS code before opening the screen that sets a pay
 * password. The phone field is filled from Me.info(). Tapping the code link asks MsgPresenter to
 * send a code and starts a 120-second countdown that keeps the link disabled; a Timer drives the
 * countdown, and its ticks are relayed through a Handler so the text changes happen on the main
 * thread. Submitting passes phone and code to MsgCheckPresent, and only its success callback moves
 * on to UISetPayPwd.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.core.viewinject.FindViewById;
import com.elvetor.boxundriver.core.viewinject.OnClick;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.MsgCheckPresent;
import com.elvetor.boxundriver.presenter.MsgPresenter;
import com.elvetor.boxundriver.presenter.view.MsgCheckView;
import com.elvetor.boxundriver.presenter.view.MsgView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;

public class UIPayPassword extends BaseActivity implements MsgView, View.OnClickListener, MsgCheckView {

    private MsgCheckPresent present;
    private MsgPresenter msgPresenter;

    @FindViewById(R.id.top_bar_back)
    private RelativeLayout top_bar_back;

    @FindViewById(R.id.phone_input)
    private TextView phone_input;
    @FindViewById(R.id.code_input)
    private EditText code_input;
    @FindViewById(R.id.login_button)
    private Button login_button;
    @FindViewById(R.id.loading_view)
    private AVLoadingIndicatorView loading_view;

    @FindViewById(R.id.msg_code_link)
    private TextView msg_code_link;

    private String enableTitle;
    private String disableTitle;

    private Timer timer;
    private TimerTask task;

    /**
     * Seconds left in the countdown; reset to 120 both when a countdown starts and when one ends.
     */
    private int count;
    private static final int CHECK_SEND = 257;
    /**
     * Created in the field initializer on the main thread, so handleMessage runs there and may
     * update msg_code_link directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_SEND) {
                // With count starting at 120 and one tick per second, the ticks show 120 down to
                // 1, and the 121st tick, about 120 seconds in, re-enables the link and stops the
                // timer.
                if (count > 0) {
                    msg_code_link.setText(String.format(disableTitle, count));
                    count--;
                } else {
                    msg_code_link.setText(enableTitle);
                    if (!msg_code_link.isEnabled()) {
                        msg_code_link.setEnabled(true);
                    }
                    msg_code_link.setClickable(true);
                    count = 120;
                    cancelCheckSend();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay_pwd);
        // Injection must run before initUI, which uses the annotated view fields.
        ViewInjecter.inject(this);
        present = new MsgCheckPresent(this, this);
        msgPresenter = new MsgPresenter(this, this);
        initUI();
    }

    private final void initUI() {
        phone_input.setText(Me.info().phone);
        enableTitle = "点击获取验证码";
        disableTitle = getString(R.string.msg_code_link_disable);
        loading_view.setIndicator("BallBeatIndicator");
        loading_view.setIndicatorColor(getResources().getColor(R.color.red));
        loading_view.hide();
        top_bar_back.setOnClickListener(this);
        msg_code_link.setOnClickListener(this);
        login_button.setOnClickListener(this);
    }

    @OnClick({R.id.top_bar_back, R.id.login_button, R.id.msg_code_link})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                this.finish();
                break;
            case R.id.login_button:
                // The phone is re-read from the field, which initUI filled from Me.info(); the
                // checks run in order and stop at the first failure with a toast.
                String phone = phone_input.getText().toString();
                String code = code_input.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！");
                    return;
                }
                if (!Util.isMobileNo(phone)) {
                    ToastUtils.showToast(this, "请填写正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(this, "验证码不能为空！");
                    return;
                }
                present.onCheck(phone, code);
                break;
            case R.id.msg_code_link:
                requestCode();
                break;
        }
    }

    private final void requestCode() {
        // Blocks a second request while one is outstanding; the flag is cleared only by the
        // presenter's success or failure callback.
        if (isCodeRequesting){
            return;
        }

        String phone = phone_input.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请填写手机号");
            return;
        }
        if (!Util.isMobileNo(phone)) {
            ToastUtils.showToast(this, "请填写正确的手机号");
            return;
        }
        msgPresenter.checkPhone(phone, "2");// 获取验证码
        // The link is disabled before the reply arrives. After success it stays disabled until the
        // countdown runs out, while failure re-enables it at once.
        msg_code_link.setEnabled(false);
        msg_code_link.setClickable(false);
        isCodeRequesting = true;
        startCheckSend();
    }

    private boolean isCodeRequesting = false;

    private void startCheckSend() {
        count = 120;
        // A cancelled Timer or TimerTask cannot be scheduled again, which is why cancelCheckSend
        // nulls both and this method creates fresh ones.
        if (timer == null)
            timer = new Timer(true);
        if (task == null)
            task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(CHECK_SEND);
                }
            };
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
            // Drops ticks already queued, so a late message cannot change the link text after the
            // countdown was cancelled.
            handler.removeMessages(CHECK_SEND);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before the views go away, so no further ticks reach the handler.
        cancelCheckSend();
        super.onDestroy();
    }

    @Override
    public void onRequestMsgCodeSuccess() {
        isCodeRequesting = false;
    }

    @Override
    public void onRequestMsgCodeFailed(String errorCode, String msg) {
        ToastUtils.showToast(this, msg);
        // A failure that arrives when no request is marked outstanding only shows the toast and
        // leaves the link as it is.
        if (!isCodeRequesting) {
            return;
        }
        isCodeRequesting = false;
        cancelCheckSend();
        msg_code_link.setEnabled(true);
        msg_code_link.setClickable(true);
        msg_code_link.setText(enableTitle);
    }

    private void hideProgress() {
        if (loading_view != null) {

            loading_view.hide();
        }
    }

    @Override
    public void onCheckSuccess() {
        // The SMS check screen leaves the back stack once the check succeeds.
        startActivity(new Intent(UIPayPassword.this, UISetPayPwd.class));
        finish();
    }

    @Override
    public void onCheckFailed(String errorCode, String msg) {
        ToastUtils.showToast(this, msg);
        hideProgress();
    }
}
