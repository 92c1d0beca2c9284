/*
 * A one-button alert with a title and one or two message lines. The overridden setContentView
 * inflates the layout and binds the views, so the setters only work after it has run with a
 * nonzero id. Setting a click listener makes the dialog modal: outside touches and taps on
 * root_view no longer close it, and only OK dismisses it, after calling the listener.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

public class TakeOverDlg extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView msgTv1;
    private TextView msgTv2;
    private Button ok;
    private View.OnClickListener listener;

    public TakeOverDlg(Context context) {
        super(context, R.style.interactiveDialog);
        this.setContentView(R.layout.take_over_dlg);
    }

    @Override
    public void setContentView(int layoutResID) {
        // With id 0 nothing is inflated and every view stays null, so the setters silently do
        // nothing.
        if (layoutResID != 0) {
            super.setContentView(layoutResID);
            findViewById(R.id.root_view).setOnClickListener(this);
            titleView = findViewById(R.id.alert_title);
            msgTv1 = findViewById(R.id.alert_msg_1);
            msgTv2 = findViewById(R.id.alert_msg_2);
            ok = findViewById(R.id.alert_ok);
            ok.setOnClickListener(this);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMsg(String msg) {
        if (msgTv1 != null) {
            msgTv1.setText(msg);
        }
        // The one-message form hides the second line. The two-message form shows it again, so both
        // forms can be used on the same instance.
        if (msgTv2 != null) {
            msgTv2.setVisibility(View.GONE);
        }
    }

    public void setMsg(String msg_1, String msg_2) {
        if (msgTv1 != null) {
            msgTv1.setText(msg_1);
        }
        if (msgTv2 != null) {
            msgTv2.setVisibility(View.VISIBLE);
            msgTv2.setText(msg_2);
        }
    }

    public void setOk(String ok) {
        if (this.ok != null) {
            this.ok.setText(ok);
        }
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        // A null listener restores closing on outside touch.
        if (this.listener != null) {
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_view) {
            // Returning before dismiss keeps the dialog open while a listener is waiting for OK.
            if (listener != null) return;
        } else if (v.getId() == R.id.alert_ok) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
        dismiss();
    }
}
