/*
 * Shows a result dialog with an image and a message, closed by a single know button. The
 * constructor inflates the layout and keeps both views. The show overloads write into those views
 * before displaying, and the click handler notifies the optional listener and then dismisses.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

/**
 * @Description: 支付宝解绑结果Dialog
 */
public class AliPayBindResultDlg extends Dialog implements View.OnClickListener {

    private TextView msgView;
    private ImageView picView;

    private OnOperationListener listener;

    @Override
    public void show() {
        super.show();
    }

    /**
     * Changes only the message, so on a reused instance the image set by an earlier show(picture,
     * tipMsg) stays visible.
     */
    public void show(String  tipMsg) {
        if(msgView!=null){
            msgView.setText(tipMsg);
        }
        super.show();
    }

    public void show(Drawable picture,String tipMsg) {
        if(picView!=null){
            picView.setImageDrawable(picture);
        }
        if(msgView!=null){
            msgView.setText(tipMsg);
        }
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    public AliPayBindResultDlg(@NonNull Context context) {
        super(context, R.style.interactiveDialog);
        setContentView(R.layout.ali_pay_bind_result_dlg);
        msgView = (TextView)findViewById(R.id.tip_msg_view);
        picView = (ImageView) findViewById(R.id.iv_pic);
        findViewById(R.id.know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.know) {
            if (listener != null) {
                listener.onKnow();
            }
        }
        // Runs even without a listener, so a know tap always closes the dialog.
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

        void onKnow();
    }
}
