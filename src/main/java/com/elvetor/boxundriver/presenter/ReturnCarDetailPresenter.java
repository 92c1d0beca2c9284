/*
 * Loads the recorded return check for an order through ReturnCarDetailModel, choosing the form
 * from the order's process status. The loaded item, pictures and mileage picture, or an error, go
 * to ReturnCarDetailView.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.ReturnCarDetailModel;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.presenter.view.ReturnCarDetailView;

import java.util.List;

public class ReturnCarDetailPresenter extends BasePresenter {

    private ReturnCarDetailView detailView;
    private ReturnCarDetailModel model;

    public ReturnCarDetailPresenter(Context context, ReturnCarDetailView detailView) {
        super(context);
        this.detailView = detailView;
        model = new ReturnCarDetailModel(this);
    }

    /**
     * 加载表单
     * @param orderId
     */
    public void loadForm(String orderId, int processStatus) {
        // Statuses 12 and 9 load the return form, and 11 and 8 load the part form. Any other
        // status, such as 10, calls no model method and the view hears nothing.
        if (processStatus == 12
                || processStatus == 9
                ) {
            //第一部分的解约车检流程
            model.loadReturnForm(orderId);
        } else if (processStatus == 11
                || processStatus == 8
                ) {
            //第二部分的还车车检流程
            model.loadPartForm(orderId);
        }
    }

    public void onLoadFormSuccess(MeetCheckItem meetCheckItem, List<CheckPic> checkPics, String mileagePic) {
        if (detailView != null) {
            // mileagePic arrives as a single String, separate from the list of check pictures.
            detailView.onLoadFormSuccess(meetCheckItem, checkPics, mileagePic);
        }
    }

    public void onLoadFormFailed(int code, String message) {
        if (detailView != null) {
            detailView.onLoadFormFailed(code, message);
        }
    }
}
