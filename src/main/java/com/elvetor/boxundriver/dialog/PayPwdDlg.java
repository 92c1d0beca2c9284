/*
 * Dialog for entering a six-digit pay password. Text changes in the hidden EditText drive
 * afterTextChanged, which redraws the dot boxes and calls inputFinish once the length reaches six.
 * Clicks on close or forget go through onClick to the listener. The listener is optional, and
 * every call to it checks for null first.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

/**
 * Six-digit pay password entry. A transparent input lies over six boxes that show one dot per
 * digit typed; the sixth digit calls inputFinish. Close calls outfo and dismisses; the
 * "forgot" link calls forgetPwd.
 */
public class PayPwdDlg extends Dialog implements View.OnClickListener, TextWatcher {

    /**
     * The length at which inputFinish fires. The number of boxes drawn comes from the layout's
     * child count, not from this constant.
     */
    private static final int PWD_LENGTH = 6;

    private EditText input;
    private ViewGroup boxes;
    private OnPasswordInputFinish listener;

    public PayPwdDlg(@NonNull Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.pay_pwd_dlg);
        // These lookups work in the constructor only because setContentView has just run.
        input = (EditText) findViewById(R.id.pay_pwd_input);
        boxes = (ViewGroup) findViewById(R.id.pay_pwd_boxes);
        // The dialog is its own TextWatcher, so every edit reaches afterTextChanged.
        input.addTextChangedListener(this);
        findViewById(R.id.pay_pwd_close).setOnClickListener(this);
        findViewById(R.id.pay_pwd_forget).setOnClickListener(this);
        // Opens the keyboard with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setListener(OnPasswordInputFinish listener) {
        this.listener = listener;
    }

    /**
     * The digits typed so far.
     */
    public String getStrPassword() {
        return input.getText().toString();
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after show so the keyboard types into the hidden input.
        input.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_pwd_close) {
            if (listener != null) {
                // outfo runs before dismiss, so the listener still sees the dialog as showing.
                listener.outfo();
            }
            dismiss();
        } else if (v.getId() == R.id.pay_pwd_forget) {
            if (listener != null) {
                listener.forgetPwd();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Box i shows a dot when i is less than the text length. With 3 digits typed, boxes 0 to 2
        // show a dot and boxes 3 to 5 are blank. Every child must be a TextView.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(i < s.length() ? "●" : "");
        }
        // Fires on any change that leaves exactly six characters; text longer than six does not
        // fire.
        if (s.length() == PWD_LENGTH && listener != null) {
            listener.inputFinish();
        }
    }
}
