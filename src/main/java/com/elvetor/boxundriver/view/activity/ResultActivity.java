/*
 * Shows the driver's application review status and sends the user on according to it. On creation
 * the views are injected and a ResultPresenter is built and asked to check the worker state. Its
 * success callback calls refreshView, which reads the state code and error message from Me.info().
 * Depending on the code, it either leaves for the registration agreement or the main screen, or
 * fills the status panel through showStateView. Rejection states may show a tappable service
 * number that opens a confirmation dialog and then places a phone call. The exit button logs out,
 * removes the push alias and returns to login.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.core.viewinject.FindViewById;
import com.elvetor.boxundriver.core.viewinject.OnClick;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.jpush.JPushManager;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.result.WorkerStateResult;
import com.elvetor.boxundriver.presenter.ResultPresenter;
import com.elvetor.boxundriver.presenter.view.ResultView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.custom.InterceptRelativeLayout;
import com.wang.avi.AVLoadingIndicatorView;

public class ResultActivity extends BaseActivity implements ResultView {
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under it triggers a fresh state
     * check through the presenter.
     */
    public static final int REGISTER_REQUEST_CODE = 0x100;
    @FindViewById(R.id.exit_btn)
    Button exit_btn;
    @FindViewById(R.id.show_reg_form)
    Button show_reg_form;

    @FindViewById(R.id.worker_state_view)
    InterceptRelativeLayout worker_state_view;
    @FindViewById(R.id.result_box)
    LinearLayout result_box;
    @FindViewById(R.id.result_state_icon)
    ImageView result_state_icon;
    @FindViewById(R.id.result_title)
    TextView result_title;
    @FindViewById(R.id.result_description)
    TextView result_description;
    @FindViewById(R.id.doing_view)
    AVLoadingIndicatorView doing_view;

    private ResultPresenter presenter;
    private long lastCheckTime = System.currentTimeMillis();
    /**
     * Texts for the pending-review state (code 1); errTitle below is shared by the update-needed
     * and rejected states.
     */
    private String defaultTitle = "资料已提交";
    private String defaultDescription = "资料审核通过后会电话通知您面试，请保持手机畅通!";
    private String errTitle = "审核未通过";
    /**
     * Refreshed from Me.info() on every refreshView; when empty, showStateView substitutes its
     * built-in fallback text for error types 1 and 2.
     */
    private String errMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ViewInjecter.inject(this);
        initUI();
    }

    private void initUI() {
        // The spinner is configured and hidden before the first check. The presenter is created
        // after view injection because its callbacks end in refreshView, which touches the
        // injected views.
        doing_view.setIndicator("BallBeatIndicator");
        doing_view.setIndicatorColor(getResources().getColor(R.color.red));
        doing_view.hide();
        presenter = new ResultPresenter(this, this);
        presenter.checkWorkerState();
    }

    @OnClick({R.id.exit_btn, R.id.show_reg_form})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_btn:
                // Logs out and removes the push alias before opening login, and finishes so Back
                // cannot return to this status screen.
                Me.info().logout();
                JPushManager.getManager().removeAlias();
                this.startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.show_reg_form:
                onRegisterDriver();
                break;
        }
    }

    private void onRegisterDriver() {
        this.startActivity(new Intent(this, UIProtocolAgree.class));
        finish();
    }

    private void onGotoMain() {
        this.startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Maps the stored state code to a screen: 0 registration, 1 pending, 2 update needed, 3
     * approved, 4 rejected, 5 self-cancelled. Any other code leaves the current view unchanged.
     */
    private void refreshView() {
        int state = Me.info().getWorkerState();
        errMsg = Me.info().getErrMsg();
        switch (state) {
            case 0:
                // Not registered yet, so the agreement screen is opened and this activity
                // finishes.
                onRegisterDriver();
                break;
            case 1:
                //审核中
                showStateView(false, false, defaultTitle, defaultDescription, 0);
                break;
            case 2:
                //更新资料
                showStateView(false, true, errTitle, errMsg, 1);
                showResubmit(true);
                break;
            case 3:
                // Approved: the panel is hidden and the user moves on to the main screen.
                hideStateView();
                onGotoMain();
                break;
            case 4:
                //拒绝
                showStateView(false, true, errTitle, errMsg, 2);
                break;
            case 5:
                //自行注销
                showStateView(false, true, "资格已自行注销", "您已注销代审员资格，半年内无法再提交审请!", 3);
                break;
            default:
                break;
        }
    }

    private void hideStateView() {
        if (worker_state_view.getVisibility() == View.VISIBLE) {
            worker_state_view.setVisibility(View.INVISIBLE);
        }
        if (result_box.getVisibility() == View.VISIBLE) {
            result_box.setVisibility(View.INVISIBLE);
        }
        if (doing_view.getVisibility() == View.VISIBLE) {
            doing_view.setVisibility(View.INVISIBLE);
        }
        doing_view.hide();
    }

    /**
     * doing=true shows the spinner in place of the result box. Visibility is changed only when it
     * differs, so repeated calls do not restart the spinner. An empty title or description keeps
     * whatever text was shown before.
     */
    private void showStateView(boolean doing, boolean err, String title,
                               String description, int errType) {
        if (worker_state_view.getVisibility() != View.VISIBLE) {
            worker_state_view.setVisibility(View.VISIBLE);
        }
        result_state_icon.setImageResource(R.mipmap.worker_reg_submit_success);

        if (doing) {
            if (result_box.getVisibility() == View.VISIBLE) {
                result_box.setVisibility(View.INVISIBLE);
            }
            if (doing_view.getVisibility() != View.VISIBLE) {
                doing_view.setVisibility(View.VISIBLE);
                doing_view.show();
            }

        } else {
            if (result_box.getVisibility() != View.VISIBLE) {
                result_box.setVisibility(View.VISIBLE);
            }
            if (err) {
                result_state_icon.setImageResource(R.mipmap.worker_reg_submit_success);
            }
            if (doing_view.getVisibility() == View.VISIBLE) {
                doing_view.setVisibility(View.INVISIBLE);
                doing_view.hide();
            }
        }
        if (!TextUtils.isEmpty(title)) {
            result_title.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            result_description.setText(description);
        } else {
            // The fallback text is built only for error types 1 and 2. With an empty description
            // and any other type, the previous description stays on screen.
            if (err && (errType == 1 || errType == 2)) {
                String des = "审核未通过，联系客服:4001234567";
                if (errType == 1) {
                    des = "审核未通过，请重新提交审核资料，或联系客服:4001234567";
                }
                SpannableString spanStr = new SpannableString(des);
                // 末尾的客服电话可点击
                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        callServer();
                    }

                    public void updateDrawState(TextPaint textPaint) {
                        int color = Color.BLUE;
                        textPaint.setColor(color);
                        textPaint.setUnderlineText(true);
                    }
                }, des.length() - 10, des.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result_description.setText(spanStr);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                result_description.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Swaps the resubmit and exit buttons. The exit button is touched only when the resubmit
     * button's visibility actually changes.
     */
    private void showResubmit(boolean isShow) {
        if (isShow) {
            if (show_reg_form.getVisibility() != View.VISIBLE) {
                show_reg_form.setVisibility(View.VISIBLE);
                exit_btn.setVisibility(View.GONE);
            }
        } else {
            if (show_reg_form.getVisibility() == View.VISIBLE) {
                show_reg_form.setVisibility(View.GONE);
                exit_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void callServer() {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle(getString(R.string.reset_password_dlg_title));
        dlg.setSummary("4001234567");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onOk() {
                // On Lollipop and above the call waits for the base class permission flow with
                // request code 1005; older versions dial directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestMyPermissions(1005);
                } else {
                    call();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.show();
    }

    @Override
    protected void onPermission(int requestCode) {
        super.onPermission(requestCode);
        call();
    }

    private void call() {
        Intent intent = new Intent();
        // ACTION_CALL starts the call at once instead of opening the dialer with the number filled
        // in.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:4001234567"));
        startActivity(intent);
    }

    @Override
    public void onCheckWorkerStateSuccess(WorkerStateResult result) {
        // Resubmit is hidden first so that only a state-2 refresh leaves it visible. The state
        // itself is read from Me.info(); result is used only for the log line.
        showResubmit(false);
        refreshView();
        LogUtils.d("请求检查审核状态成功,当前状态：" + result.getStatus());
        lastCheckTime = System.currentTimeMillis();
    }

    @Override
    public void onCheckWorkerStateFailed(int errCode, String errMsg) {
        // A failed check only shows a toast; the panel keeps its previous content and no retry is
        // scheduled.
        ToastUtils.showToast(this, "获取审核结果失败：" + errMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REGISTER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    presenter.checkWorkerState();
                }
                break;
        }
    }
}
