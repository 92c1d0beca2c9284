/*
 * Splash screen that shows the version text, then after one second routes the user from the cached
 * profile in Me. With no user id it opens login. With no roles or worker state 0 it opens the
 * protocol-agreement screen. Any worker state other than 3 opens the result screen. State 3
 * records the driver type and opens the main screen.
 */
package com.elvetor.boxundriver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.LoginActivity;
import com.elvetor.boxundriver.view.activity.ResultActivity;
import com.elvetor.boxundriver.view.activity.UIProtocolAgree;

public class EntryActivity extends BaseActivity {

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The delay runs on the application-wide handler, which is not cleared when this
			// activity ends, so this guard keeps a finished splash from launching anything.
			if (isFinishing()) {
				return;
			}
			Intent intent;
			if (TextUtils.isEmpty(Me.info().id)) {
				intent = new Intent(getActiviry(), LoginActivity.class);
			} else if (Me.info().roles.isEmpty()
					|| Me.info().getWorkerState() == 0) {
				intent = new Intent(getActiviry(), UIProtocolAgree.class);
			} else if (Me.info().getWorkerState() != 3) {
				intent = new Intent(getActiviry(), ResultActivity.class);
			} else {
				// 按是否绑定站点设置司机类型
				if (!TextUtils.isEmpty(Me.info().stationId)) {
					Me.info().update(Me.USER_DRIVER_TYPE, "1");
				} else {
					Me.info().update(Me.USER_DRIVER_TYPE, "2");
				}
				intent = new Intent(getActiviry(), MainActivity.class);
			}

			startActivity(intent);
			// Finishing the splash keeps Back from returning to it.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);

		TextView mTvVersionCode = (TextView)findViewById(R.id.tv_app_version_code);
		mTvVersionCode.setText("1.1.3");

		getHandler().postDelayed(runnable, 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An "isExit" intent finishes the splash, and the pending runnable then stops at the
		// isFinishing guard.
		if (intent != null && intent.getBooleanExtra("isExit", false)) {
			finish();
		}
	}
}
