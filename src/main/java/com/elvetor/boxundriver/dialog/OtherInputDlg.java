/*
 * Shows a remark input dialog with one submit action. show clears the field each time. Submitting
 * hands the listener the entered text, or null, before the dialog closes, and a root tap closes it
 * without a callback.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

/**
 * @Description: 备注输入Dialog
 */

public class OtherInputDlg extends Dialog implements android.view.View.OnClickListener {

    private EditText input;
    private TextView tv_submit;

    private OnOtherInputFinishListener listener;

    @Override
    public void show() {
        super.show();
        // Clearing after super.show means a reopened dialog never shows the previous remark.
        input.setText("");
    }

    public void dismiss() {
        super.dismiss();
    }

    public OtherInputDlg(Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.other_input_dlg);
        View view = findViewById(R.id.root_view);
        view.setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        input = (EditText) findViewById(R.id.remark_input);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.root_view:

                break;
            case R.id.tv_submit:
                // TextUtils.isEmpty treats only zero-length text as empty, so a remark of "  " is
                // passed on unchanged while no input is passed as null.
                if(!TextUtils.isEmpty(input.getText())) {
                    listener.onOtherInputComplete(input.getText().toString());
                }else {
                    listener.onOtherInputComplete(null);
                }
                break;
        }
        dismiss();
    }

    public void setListener(OnOtherInputFinishListener listener) {
        this.listener = listener;
    }

    /**
     * 输入完成事件
     */
    public interface OnOtherInputFinishListener {
        void onOtherInputComplete(String remark);
    }

}
