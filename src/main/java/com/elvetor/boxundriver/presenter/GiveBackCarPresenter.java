/*
 * Drives a two-stage vehicle return form, loading the form for a step and submitting it, both
 * through GiveBackCarModel, and relays results to GiveBackCarView. The step number picks the model
 * call. The model is built from this presenter alone, with no api class.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.GiveBackCarModel;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.presenter.view.GiveBackCarView;

import java.util.ArrayList;
import java.util.List;

public class GiveBackCarPresenter extends BasePresenter {

    private GiveBackCarView view;
    private GiveBackCarModel model;

    public GiveBackCarPresenter(Context context, GiveBackCarView view) {
        super(context);
        this.view = view;
        model = new GiveBackCarModel(this);
    }

    /**
     * Only steps 1 and 2 start a load. Any other step returns without calling the model, so this
     * call produces no view callback.
     */
    public void loadForm(String orderId, int step, int type) {
        if (step == 1) {      //解约
            model.loadForm(orderId, type, null);
        } else if (step == 2) { //还车
            model.loadFirstPart(orderId, type);
        }
    }

    /**
     * 交车
     * @param step
     * @param orderId
     * @param meetCheckItemId
     * @param pictures
     * @param mileagePic
     */
    public void submitReturn(int step, String orderId, List<String> meetCheckItemId, List<CheckPic> pictures, String mileagePic) {
        // Pictures are reduced to their URLs in list order, so two CheckPic entries give a
        // two-item url list. pictures must not be null, because the for-each loop would throw.
        List<String> urls = new ArrayList<>();
        for (CheckPic pic : pictures) {
            urls.add(pic.getUrl());
        }
        // Unlike loadForm, any step other than 1, including 0 or 3, goes to submitSecondReturn.
        if (step == 1) {      //解约
            model.submitFirstReturn(orderId, meetCheckItemId, urls, mileagePic);
        } else {
            model.submitSecondReturn(orderId, meetCheckItemId, urls, mileagePic);
        }
    }

    public void onLoadProcessFormSuccess(MeetCheckItem meetCheckItem, List<String> fullIds, List<String> partIds) {
        if (view != null) {
            view.onLoadProcessFormSuccess(meetCheckItem, fullIds, partIds);
        }
    }

    public void onLoadProcessFormFailed(int code, String message) {
        if (view != null) {
            view.onLoadProcessFormFailed(code, message);
        }
    }

    public void onReturnSuccess(int step) {
        if (view != null) {
            view.onReturnSuccess(step);
        }
    }

    public void onReturnFailed(int errCode, String message) {
        if (view != null) {
            view.onReturnFailed(errCode, message);
        }
    }
}
