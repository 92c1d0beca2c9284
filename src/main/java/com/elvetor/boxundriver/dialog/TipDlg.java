/*
 * An OK/cancel dialog with one message. show(String) sets the text before showing, and each button
 * click calls the optional listener and then dismisses.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

public class TipDlg extends Dialog implements View.OnClickListener {
    private TextView msgView;
    private OnOperationListener listener;

    public TipDlg(@NonNull Context context) {
        super(context, R.style.interactiveDialog);
        this.setContentView(R.layout.tip_dlg);
        msgView = findViewById(R.id.tip_msg_view);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }

    @Override
    public void show() {
        super.show();
    }


    public void show(String msg) {
        if (msgView != null) {
            msgView.setText(msg);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (listener != null) {
                listener.onOk();
            }
        } else {
            if (listener != null) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    public OnOperationListener getListener() {
        return listener;
    }

    public void setListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public interface OnOperationListener {
        void onOk();

        void onCancel();
    }
}
