/*
 * Loads the check form for one step of an order and confirms that process step, both through
 * ConfirmProcessModel, and relays each outcome to ConfirmProcessView. Each of the two requests has
 * its own success and failure callbacks. The form arrives as a MeetCheckItem plus four picture
 * lists, which go to the view as they are.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.ConfirmProcessModel;
import com.elvetor.boxundriver.model.api.ConfirmProcessApi;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.presenter.view.ConfirmProcessView;

import java.util.List;

public class ConfirmProcessPresenter extends BasePresenter {

    private ConfirmProcessView view;
    private ConfirmProcessModel model;

    public ConfirmProcessPresenter(Context context, ConfirmProcessView view) {
        super(context);
        this.view = view;
        model = new ConfirmProcessModel(ConfirmProcessApi.class, this);
    }

    /**
     * step goes to the model unchanged, and this presenter puts no range on it.
     */
    public void loadForm(String orderId, int step) {
        model.loadForm(orderId, step);
    }

    /**
     * Confirmation takes only the order id, not a step.
     */
    public void confirmProcess(String orderId) {
        model.confirmProcess(orderId);
    }

    /**
     * The four lists keep their order, mileage, car, document and driver pictures, and match the
     * view's parameters one for one.
     */
    public void onLoadProcessFormSuccess(MeetCheckItem item, List<CheckPic> mileagePics,
                                         List<CheckPic> carPics, List<CheckPic> docPics, List<CheckPic> driverPics) {
        if (view != null) {
            view.onLoadProcessFormSuccess(item, mileagePics, carPics, docPics, driverPics);
        }
    }

    public void onLoadProcessFormFailed(int errCode, String message) {
        if (view != null) {
            view.onLoadProcessFormFailed(errCode, message);
        }
    }

    public void onConfirmProcessSuccess() {
        if (view != null) {
            view.onConfirmProcessSuccess();
        }
    }

    public void onConfirmProcessFailed(int errCode, String message) {
        if (view != null) {
            view.onConfirmProcessFailed(errCode, message);
        }
    }
}
