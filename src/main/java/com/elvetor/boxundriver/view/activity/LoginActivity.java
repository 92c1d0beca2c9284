/*
 * Runs the phone login screen: the user enters a mobile number and an SMS code, requests the code
 * through MsgPresenter and submits both to LoginPresent, which report back through the LoginView
 * and MsgView callbacks. Requesting a code disables the link and starts a Timer that posts a
 * message each second to a main-thread Handler, which writes the 120-second countdown onto the
 * link and restores it at zero. isCodeRequesting blocks repeat requests until the presenter
 * answers. After a successful login the user's roles and worker state pick which screen replaces
 * this one.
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
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.core.viewinject.FindViewById;
import com.elvetor.boxundriver.core.viewinject.OnClick;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.LoginPresent;
import com.elvetor.boxundriver.presenter.MsgPresenter;
import com.elvetor.boxundriver.presenter.view.LoginView;
import com.elvetor.boxundriver.presenter.view.MsgView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements LoginView, MsgView, View.OnClickListener {
	private static final int CHECK_SEND = 0X101;

	public static final int REQUEST_REGISTER_CODE = 17;

	public static final int REQUEST_RESET_PASSWORD_CODE = 18;

	@FindViewById(R.id.loading_view)
	private AVLoadingIndicatorView loading_view;

	@FindViewById(R.id.phone_input)
	private EditText phone_input;

	@FindViewById(R.id.code_input)
	private EditText code_input;

	@FindViewById(R.id.msg_code_link)
	private TextView msg_code_link;

	@FindViewById(R.id.login_button)
	private Button login_button;
	private LoginPresent present;

	/**
	 * Set when a code request is sent and cleared only by the presenter's success or failure
	 * callback, not by the countdown ending.
	 */
	private boolean isCodeRequesting = false;

	private String enableTitle;
	private String disableTitle;

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views; the Timer thread only sends messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_SEND:
				// With count starting at 120 and the first tick immediate, the link shows 120 down
				// to 1 over about two minutes, then the 121st tick restores it.
				if (count > 0) {
					msg_code_link.setText(String.format(disableTitle, count));
					count--;
				} else {
					msg_code_link.setText(enableTitle);
					if (!msg_code_link.isEnabled()) {
						msg_code_link.setEnabled(true);
					}
					msg_code_link.setClickable(true);
					// Reset before cancelling so the next countdown starts full, though
					// startCheckSend also sets it.
					count = 120;
					cancelCheckSend();
				}
				break;

			default:
				break;
			}
		};
	};
	private MsgPresenter msgPresenter;
	private Timer timer;
	private TimerTask task;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewInjecter.inject(this);
		present = new LoginPresent(this, this);
		msgPresenter = new MsgPresenter(this, this);
		initUI();

	}

	private final void initUI() {
		enableTitle = "点击获取验证码";
		disableTitle = getString(R.string.msg_code_link_disable);
		loading_view.setIndicator("BallBeatIndicator");
		loading_view.setIndicatorColor(getResources().getColor(R.color.red));
		loading_view.hide();
		phone_input.requestFocus();
		msg_code_link.setOnClickListener(this);
		login_button.setOnClickListener(this);
	}

	@Override
	@OnClick({ R.id.login_button, R.id.msg_code_link })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			String phone = phone_input.getText().toString();
			String vcode = code_input.getText().toString();
			// Checks run in order: empty phone, phone format, empty code; the first failure shows
			// a toast and leaves without calling the presenter.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(this, "手机号不能为空！");
				break;
			}
			if (!Util.isMobileNo(phone)) {
				ToastUtils.showToast(this, "请填写正确的手机号");
				break;
			}
			if (TextUtils.isEmpty(vcode)) {
				ToastUtils.showToast(this, "验证码不能为空！");
				break;
			}
			present.onLogin(phone, vcode);
			onLoginStart();
			break;

		case R.id.msg_code_link:
			requestCode();
			break;

		default:
			break;
		}
	}

	private final void requestCode() {
		if (isCodeRequesting)
			return;
		String phone = phone_input.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(this, "请填写手机号");
			return;
		}
		if (!Util.isMobileNo(phone)) {
			ToastUtils.showToast(this, "请填写正确的手机号");
			return;
		}
		// The link is disabled and the countdown started right after sending, without waiting for
		// the presenter's answer.
		msgPresenter.checkPhone(phone, "1");
		msg_code_link.setEnabled(false);
		msg_code_link.setClickable(false);
		isCodeRequesting = true;
		startCheckSend();

	}

	private void startCheckSend() {
		count = 120;
		// cancelCheckSend nulls both fields, so each countdown gets a fresh Timer and TimerTask; a
		// cancelled Timer or task cannot be scheduled again.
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

		// 每秒发送一次倒计时消息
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
		// Drops ticks already queued, so no countdown update arrives after cancelling.
		if (handler != null) {
			handler.removeMessages(CHECK_SEND);
		}

	}

	@Override
	public void onDestroy() {
		// Stops the timer thread so it no longer posts to this activity's handler once it is
		// destroyed.
		cancelCheckSend();
		super.onDestroy();
	}

	private void onGotoMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void onGotoResult() {
		startActivity(new Intent(this, ResultActivity.class));
		finish();
	}

	private void onGotoRegister() {
		startActivity(new Intent(this, UIProtocolAgree.class));
		finish();
	}

	public void onLoginStart() {
		login_button.setEnabled(false);
		login_button.setText("");
		if (loading_view != null) {
			loading_view.show();
		}
	}

	@Override
	public void onLoginSuccess() {
		if (loading_view != null) {
			loading_view.hide();
		}

		// Empty roles or worker state 0 lead to UIProtocolAgree, state 3 to MainActivity and any
		// other state to ResultActivity; each route finishes this activity.
		if (Me.info().roles.isEmpty() || Me.info().getWorkerState() == 0) {
			onGotoRegister();
		} else {
			if (Me.info().getWorkerState() == 3) {
				onGotoMain();
			} else {
				onGotoResult();
			}
		}

	}

	@Override
	public void onLoginFail(String msg) {
		hideProgress();
		login_button.setEnabled(true);
		login_button.setText("登录");
		ToastUtils.showToast(this, msg);

	}

	@Override
	public void onRequestMsgCodeSuccess() {
		isCodeRequesting = false;
	}

	@Override
	public void onRequestMsgCodeFailed(String code, String msg) {
		ToastUtils.showToast(this, msg);
		// The toast always shows, but the countdown is only stopped and the link re-enabled while
		// a request is outstanding.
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
}
