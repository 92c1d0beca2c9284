/*
 * Shows a read-only summary of vehicle details for the user to confirm or close. All values are
 * filled once, in the constructor, from two entity objects and a tip string; no later call
 * refreshes them. Taps on the close image or the confirm text notify the optional listener, which
 * is set after construction, and then dismiss.
 */
package com.elvetor.boxundriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.model.entity.DrivingLicenseInfoEntity;

/**
 * @Description: 确认车辆信息Dialog
 */

public class ConfirmDriverInfoDlg extends Dialog implements View.OnClickListener {

    private TextView tv_car_num;
    private TextView tv_car_type;    //车辆类型
    private TextView tv_car_register_date;
    private TextView tv_car_sate;
    private TextView tv_car_weight;
    private TextView tv_result_tips;

    /**
     * The close control is an ImageView, despite its tv prefix.
     */
    private ImageView tvCancel;     //取消
    private TextView tv_confirm;    //确定
    Context context;

    private OnOperationListener listener;

    @Override
    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    public ConfirmDriverInfoDlg(Context context, DrivingLicenseInfoEntity driverLicense, DrivingLicenseInfoEntity vehicleSpec, String tip) {
        super(context, R.style.menusDialog);
        this.context = context;
        setContentView(R.layout.comfirm_driver_info_dlg);
        tvCancel = (ImageView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);

        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_car_type =(TextView) findViewById(R.id.tv_car_type);
        tv_car_register_date = (TextView) findViewById(R.id.tv_car_register_date);
        tv_car_sate = (TextView) findViewById(R.id.tv_car_sate);
        tv_car_weight =(TextView) findViewById(R.id.tv_car_weight);
        tv_result_tips =(TextView) findViewById(R.id.tv_result_tips);
        // A null driverLicense leaves plate, type and register date at the layout's default text;
        // a null vehicleSpec does the same for the capacity and load fields.
        if(driverLicense!=null) {
            tv_car_num.setText(driverLicense.getPlate_num());
            tv_car_type.setText(driverLicense.getVehicle_type());
            tv_car_register_date.setText(driverLicense.getRegister_date());
        }
        if(vehicleSpec!=null) {
            // Passenger capacity and approved load come from the second entity, not from
            // driverLicense.
            tv_car_sate.setText(vehicleSpec.getAppproved_passenger_capacity());
            tv_car_weight.setText(vehicleSpec.getApproved_load());
        }
        // A null or empty tip keeps the layout's default text in tv_result_tips instead of
        // blanking it.
        if(!TextUtils.isEmpty(tip)) {
            tv_result_tips.setText(tip);
        }
    }

    public void onClick(View v) {

        // Close maps to onClose and confirm to onConfirm; any other id only dismisses.
        switch (v.getId()) {
            case R.id.tvCancel:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;

        }
        // Reached after every click, so the dialog closes after either callback.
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
        void onClose();
        void onConfirm();
    }

}
