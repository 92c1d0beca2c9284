/*
 * Prompts for an update. show(version, info) fills in the title and details, and a tap on update
 * or cancel reports onUpdate or onNoUpdate to the optional listener, then dismisses.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

public class VersionInfoDlg extends Dialog implements View.OnClickListener {
    private TextView versionView;
    private TextView versionTitle;
    private OnOperationListener listener;




    public VersionInfoDlg(@NonNull Context context) {
        super(context, R.style.interactiveDialog);
        this.setContentView(R.layout.versin_info_dlg);
        versionTitle = findViewById(R.id.title_tips_view);
        versionView = findViewById(R.id.version_info_view);
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }


    public void show(String version, String info) {
        // Version "2.1.0" gives a title ending in "V2.1.0". An empty version leaves the layout's
        // own title unchanged.
        if (versionTitle != null && !TextUtils.isEmpty(version)) {
            versionTitle.setText("发现新版本：V"+version);
        }
        if (versionView != null&&!TextUtils.isEmpty(info)) {
            // The details view is only made visible when info is present. Once shown, it stays
            // visible with its old text on later calls with empty info.
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(info);
        }
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update) {
            if (listener != null) {
                listener.onUpdate();
            }
        } else {
            if (listener != null) {
                listener.onNoUpdate();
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
        void onUpdate();

        void onNoUpdate();
    }
}
