/*
 * Shows a two-button confirm dialog with a title and a description. The constructor calls the
 * overridden setContentView, which inflates the layout, caches the text and button views and sends
 * root, cancel and OK taps to onClick. The setters change the texts after that, and onClick turns
 * each tap into onOk or onCancel on the OnDialogClickListener before dismissing.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;

/**
 * 封装后的Dialog
 */
public class InteractiveDialog extends Dialog implements View.OnClickListener {

    private TextView titleView; // 标题
    private TextView descView;  // 说明

    private Button okBtn;       // ok 按钮
    private Button cancelBtn;   // 取消按钮

    private OnDialogClickListener mClickListener; // 点击监听

    public InteractiveDialog(Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.dialog);
    }

    /**
     * 初始化数据
     *
     * @param resLayoutId layout资源id
     */
    public void setContentView(int resLayoutId) {
        // A zero id skips inflation and lookup, leaving all view fields null; each setter checks
        // for that.
        if (resLayoutId == 0) {
            return;
        }
        super.setContentView(resLayoutId);
        // Registering the root view makes background taps reach onClick, where they count as
        // cancel.
        View view = findViewById(R.id.root_view);
        view.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.dialog_title);
        descView = (TextView) findViewById(R.id.dialog_description);

        cancelBtn = (Button) findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(this);

        okBtn = (Button) findViewById(R.id.dialog_ok);
        okBtn.setOnClickListener(this);

    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置描述
     *
     * @param summary
     */
    public void setSummary(String summary) {
        if (descView != null) {
            descView.setText(summary);
        }
    }

    /**
     * 设置 ok 按钮标题
     *
     * @param okTitle
     */
    public void setOkTitle(String okTitle) {
        if (okBtn != null) {
            okBtn.setText(okTitle);
        }
    }

    /**
     * 设置取消按钮标题
     *
     * @param cancelTitle
     */
    public void setCancelTitle(String cancelTitle) {
        if (cancelBtn != null) {
            cancelBtn.setText(cancelTitle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            if (mClickListener != null) {
                mClickListener.onOk();
            }
        } else {
            // Every view except the OK button, including the cancel button and the root view, is
            // reported as onCancel.
            if (mClickListener != null) {
                mClickListener.onCancel();
            }
        }
        // Dismisses after every tap, even when no listener is set.
        dismiss();
    }

    /**
     * 设置监听器
     *
     * @param clickListener
     */
    public void setOnDialogClickListener(OnDialogClickListener clickListener) {
        mClickListener = clickListener;
    }
}
