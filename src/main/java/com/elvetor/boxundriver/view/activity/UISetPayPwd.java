/*
 * Lets the driver set a six-character payment password. The annotated view fields are filled by
 * ViewInjecter after the layout is inflated, and initUI then sets up the hidden loading indicator,
 * the click listeners and SetPayPwdPresent. A tap on the confirm button checks both entries in a
 * fixed order and, only when every check passes, sends MD5 hashes of the two entries to the
 * presenter. The presenter reports back through onSetSuccess, which closes the screen, or
 * onSetFailed, which only shows the message so the user can retry.
 */
package com.elvetor.boxundriver.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.core.viewinject.FindViewById;
import com.elvetor.boxundriver.core.viewinject.OnClick;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.presenter.SetPayPwdPresent;
import com.elvetor.boxundriver.presenter.view.SetPayPwdView;
import com.elvetor.boxundriver.utils.MD5Util;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 设置支付密码
 */

public class UISetPayPwd extends BaseActivity implements View.OnClickListener, SetPayPwdView {

    @FindViewById(R.id.loading_view)
    private AVLoadingIndicatorView loading_view;
    @FindViewById(R.id.top_bar_back)
    private RelativeLayout top_bar_back;
    @FindViewById(R.id.set_pay_pwd_edt)
    private EditText set_pay_pwd_edt;
    @FindViewById(R.id.set_pay_re_pwd_edt)
    private EditText set_pay_re_pwd_edt;
    @FindViewById(R.id.login_button)
    private Button login_button;
    private SetPayPwdPresent present;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_set_pay_pwd);
        // Injection must follow setContentView so the annotated fields can be looked up in the
        // inflated layout; initUI uses them right after.
        ViewInjecter.inject(this);
        initUI();
    }

    private final void initUI() {
        loading_view.setIndicator("BallBeatIndicator");
        loading_view.setIndicatorColor(getResources().getColor(R.color.red));
        loading_view.hide();
        top_bar_back.setOnClickListener(this);
        login_button.setOnClickListener(this);
        present = new SetPayPwdPresent(this,this);
    }


    @Override
    @OnClick({R.id.top_bar_back, R.id.login_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            // Checks stop at the first failure with its own toast: empty password, wrong length,
            // empty confirmation, wrong confirmation length, then mismatch. Only emptiness and
            // length are checked, so any six characters pass, e.g. "123456" against "123457"
            // reaches only the mismatch toast.
            case R.id.login_button:
                String pwd = set_pay_pwd_edt.getText().toString();
                String rePwd = set_pay_re_pwd_edt.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "支付密码不能为空！");
                    return;
                }
                if (pwd.length() != 6) {
                    ToastUtils.showToast(this, "请设置六位支付密码！");
                    return;
                }
                if (TextUtils.isEmpty(rePwd)) {
                    ToastUtils.showToast(this, "确认支付密码不能为空！！");
                    return;
                }
                if (rePwd.length() != 6) {
                    ToastUtils.showToast(this, "请确认设置六位支付密码！");
                    return;
                }
                if (!pwd.equals(rePwd)) {
                    ToastUtils.showToast(this, "两次输入的支付密码不一致！");
                    return;
                }
                // Both values are hashed before leaving the activity, so the presenter never
                // receives the typed password in plain form.
                present.onSet(MD5Util.getMD5(pwd),MD5Util.getMD5(rePwd));
                break;
        }
    }

    @Override
    public void onSetSuccess() {
        ToastUtils.showToast(this,"设置成功");
        finish();
    }

    /**
     * The screen stays open on failure, keeping the typed values for another attempt.
     */
    @Override
    public void onSetFailed(String errorcode, String errormsg) {
        ToastUtils.showToast(this,errormsg);
    }
}
