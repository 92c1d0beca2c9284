/*
 * Shows a confirmation dialog with an account, a name and a tip message, answered by submit or
 * close. The constructor inflates the layout and keeps the three text views, and each show
 * overload writes its arguments into them before displaying. Every click reports to the optional
 * OnOperationListener and then dismisses.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

/**
 * @Description: 支付宝解绑Dialog
 */
public class AliPayBindDlg extends Dialog implements View.OnClickListener {

    private TextView msgView;
    private TextView accountView;
    private TextView nameView;

    private OnOperationListener listener;

    @Override
    public void show() {
        super.show();
    }

    /**
     * Fills only the account and name, so on a reused instance the tip text keeps whatever an
     * earlier show(tipMsg) put there.
     */
    public void show(String account,String name) {
        if(accountView!=null){
            accountView.setText(account);
        }
        if(nameView!=null){
            nameView.setText(name);
        }
        super.show();
    }

    public void show(String tipMsg) {
        if(msgView!=null){
            msgView.setText(tipMsg);
        }
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    public AliPayBindDlg(@NonNull Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.ali_pay_bind_dlg);
        msgView = (TextView)findViewById(R.id.tip_msg_view);
        accountView = (TextView)findViewById(R.id.tv_ali_pay_account);
        nameView = (TextView)findViewById(R.id.tv_ali_pay_name);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.bt_submit) {
            if (listener != null) {
                listener.onOk();
            }
        }else if (v.getId() == R.id.close) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        else {
            // Any other view id is also reported as onCancel, so only bt_submit ever yields onOk.
            if (listener != null) {
                listener.onCancel();
            }
        }
        // Dismisses whether or not a listener is set.
        dismiss();
    }

    public OnOperationListener getListener() {
        return listener;
    }

    public void setListener(OnOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Operation Listener
     */
    public interface OnOperationListener {

        void onOk();

        void onCancel();
    }

}
