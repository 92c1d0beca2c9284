/*
 * Starts an update check through UpdateModel and hands the resulting UpdateInfoEntity, or an error
 * code and message, to UpdateView.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.UpdateModel;
import com.elvetor.boxundriver.model.api.UpdateApi;
import com.elvetor.boxundriver.model.entity.UpdateInfoEntity;
import com.elvetor.boxundriver.presenter.view.UpdateView;

public class UpdatePresent extends BasePresenter {

    private UpdateView view;
    private UpdateModel model;

    public UpdatePresent(Context context,UpdateView view) {
        super(context);
        this.view = view;
        this.model = new UpdateModel(UpdateApi.class, this);
    }

    /**
     * The request carries no arguments from this presenter.
     */
    public void onUpdate() {
        model.onUpdate();
    }

    public void onUpdateSuccess(UpdateInfoEntity entity) {
        // destroy is not overridden here, so the view is never cleared by this class and stays
        // referenced.
        if(this.view != null) {
            this.view.onUpdateSuccess(entity);
        }
    }

    public void onUpdateFailed(int code, String msg) {
        if(this.view != null) {
            this.view.onUpdateFailed(code, msg);
        }
    }
}
