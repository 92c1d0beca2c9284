/*
 * Shows a one-button message dialog. The constructor inflates the alert layout through the
 * overridden setContentView, which finds the title, message and OK views and sends root and OK
 * taps to this class. The setters then fill those views, and onClick forwards OK taps to the
 * caller's listener before dismissing.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

/**
 * 封装后的Dialog
 */
public class Alert extends Dialog implements View.OnClickListener {

    private TextView titleView;         // 标题
    private TextView msgTv;             // 说明
    private Button ok;                  // 按钮
    private View.OnClickListener listener;        // 监听器


    public Alert(Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.alert);
    }

    /**
     * 初始化数据
     *
     * @param resLayoutId layout资源id
     */
    public void setContentView(int resLayoutId) {
        // A zero id returns before any lookup, so every view field stays null; the null checks in
        // the setters cover that case.
        if (resLayoutId == 0) {
            return;
        }
        super.setContentView(resLayoutId);
        View view = findViewById(R.id.root_view);
        view.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.alert_title);
        msgTv = (TextView) findViewById(R.id.alert_msg);

        ok = (Button) findViewById(R.id.alert_ok);
        ok.setOnClickListener(this);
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
     * @param msg
     */
    public void setMsg(String msg) {
        if (msgTv != null) {
            msgTv.setText(msg);
        }
    }

    /**
     * 设置 ok 按钮标题
     *
     * @param okText
     */
    public void setOk(String okText) {
        if (ok != null) {
            ok.setText(okText);
        }
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setOnClickListener(android.view.View.OnClickListener listener) {
        this.listener = listener;
        if (listener != null) {
            // With a listener set, outside touches no longer cancel the dialog; passing null turns
            // cancel-on-outside-touch back on.
            this.setCanceledOnTouchOutside(false);
        } else {
            this.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.root_view) {
            if (listener != null) {
                // A root tap returns early only when a listener exists, which skips dismiss so the
                // dialog waits for the OK button.
                return;
            }
        } else if (v.getId() == R.id.alert_ok) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
        dismiss();

    }
}
