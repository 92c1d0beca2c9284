/*
 * A confirmation dialog with OK and cancel. Its description defaults to a fixed warning whose text
 * after the question mark is drawn in a set color. As in TakeOverDlg, views are bound in the
 * overridden setContentView. Clicks call onOk or onCancel on the optional listener and then
 * dismiss.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;

public class WorkerOffDlg extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private Button cancelBtn;
    private Button okBtn;
    private OnDialogClickListener mClickListener;
    private String content = "确定注销您的代审资格吗?一但注销，半年内无法再申请!";
    /**
     * Field initializers run before the constructor body, so msg already exists when the span is
     * applied.
     */
    private SpannableString msg = new SpannableString(content);

    public WorkerOffDlg(@NonNull Context context) {
        super(context, R.style.interactiveDialog);
        // The span covers the character after the first ASCII ? through the end. It is set before
        // setContentView so descView receives the styled text.
        msg.setSpan(new ForegroundColorSpan(Color.parseColor("#ffAE4041")), content.indexOf("?") + 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setContentView(R.layout.worker_off_dlg);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            super.setContentView(layoutResID);

            // Tapping root_view takes the cancel branch in onClick, so it reports onCancel and
            // closes the dialog.
            findViewById(R.id.root_view).setOnClickListener(this);
            titleView = findViewById(R.id.dialog_title);
            descView = findViewById(R.id.dialog_description);
            descView.setText(msg);
            cancelBtn = findViewById(R.id.dialog_cancel);
            cancelBtn.setOnClickListener(this);
            okBtn = findViewById(R.id.dialog_ok);
            okBtn.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSummary(String description) {
        // Replacing the text with a plain String drops the colored span.
        if (descView != null) {
            descView.setText(description);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            if (mClickListener != null) {
                mClickListener.onOk();
            }
        } else {
            if (mClickListener != null) {
                mClickListener.onCancel();
            }
        }
        dismiss();
    }


    public void setOnDialogClickListener(OnDialogClickListener l) {
        this.mClickListener = l;
    }
}
