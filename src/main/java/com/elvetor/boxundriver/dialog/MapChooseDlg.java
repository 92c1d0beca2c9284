/*
 * Shows a menu for picking one of two map apps and reports the choice as a number. Each
 * constructor only sets up the context and then calls init, which inflates the menu layout and
 * sends root, cancel and both map-option taps to onClick. A map option calls mapChoose with its
 * code, and every tap ends by dismissing.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvetor.boxundriver.R;

/**
 * @Description: 选择地图Dialog
 */

public class MapChooseDlg extends Dialog implements View.OnClickListener {

    private Fragment fragment = null;
    public MapChooseListener listener;
    Context context;

    @Override
    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    public MapChooseDlg(Context context) {
        super(context, R.style.menusDialog);
        this.context = context;
        init();
    }

    public MapChooseDlg(@NonNull Fragment fragment) {
        // Uses the fragment's activity as the context, so the fragment has to be attached;
        // getActivity() returns null otherwise.
        super(fragment.getActivity(), R.style.menusDialog);
        this.fragment = fragment;
        init();
    }

    public MapChooseDlg(Activity activity) {
        super(activity, R.style.menusDialog);
        // Only this constructor sets an owner activity.
        setOwnerActivity(activity);
        fragment = null;
        init();
    }

    private void init() {
        setContentView(R.layout.ui_map_option_menus);
        View view =findViewById(R.id.root_view);
        view.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.open_gao_de).setOnClickListener(this);
        findViewById(R.id.open_bai_du).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Cancel and root taps reach no listener call, so they only dismiss. Example: tapping
            // open_gao_de calls mapChoose(1) and tapping open_bai_du calls mapChoose(2).
            case R.id.cancel:

                break;
            case R.id.open_gao_de://点击高德地图

                if (listener != null) {
                    listener.mapChoose(1);
                }
                break;
            case R.id.open_bai_du://点击百度地图

                if (listener != null) {
                    listener.mapChoose(2);
                }
                break;

        }
        dismiss();
    }




    public MapChooseListener getListener() {
        return listener;
    }

    public void setListener(MapChooseListener listener) {
        this.listener = listener;
    }

    /**
     * 地图类型选择回调方法
     */
    public interface MapChooseListener {
        void mapChoose(int type);
    }

}
