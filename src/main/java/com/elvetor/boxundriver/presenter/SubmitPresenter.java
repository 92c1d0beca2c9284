/*
 * Forwards profile submission and driver-info edits to SubmitModel, and relays each operation's
 * success or failure to SubmitView through a matching pair of callbacks. Every relay checks the
 * view for null, and destroy clears it.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.SubmitModel;
import com.elvetor.boxundriver.model.api.SubmitApi;
import com.elvetor.boxundriver.presenter.view.SubmitView;

public class SubmitPresenter extends BasePresenter {

    private SubmitView view;
    private SubmitModel model;

    public SubmitPresenter(Context context, SubmitView view) {
        super(context);
        this.view = view;
        model = new SubmitModel(SubmitApi.class, this);
    }

    /**
     * Takes no arguments, so whatever profile data is submitted is gathered by the model itself.
     */
    public void onSubmitProfile() {
        model.submitProfile();
    }

    /**
     * stationId and stationName go to the model unchanged, and no empty check is made here.
     */
    public void onEditDriverInfo(String stationId, String stationName) {
        model.onEditDriverInfo(stationId, stationName);
    }

    public void onSubmitProfileSuccess() {
        if(view != null) {
            view.onSubmitProfileSuccess();
        }
    }

    /**
     * Failures pass an int code and the message on unchanged.
     */
    public void onSubmitProfileFailed(int code ,String msg) {
        if(view != null) {
            view.onSubmitProfileFailed(code, msg);
        }
    }

    public void onEditDriverSuccess() {
        if(view != null) {
            view.onEditDriverSuccess();
        }
    }

    public void onEditDriverFailed(int code, String msg) {
        if(view != null) {
            view.onEditDriverFailed(code, msg);
        }
    }


    @Override
    public void destroy() {
        super.destroy();
        // After this, results that arrive late from either operation are dropped by the null
        // checks.
        this.view = null;
    }

}
