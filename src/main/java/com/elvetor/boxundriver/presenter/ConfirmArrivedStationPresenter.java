/*
 * Sends an order's arrived-at-station confirmation, with a picture, to ConfirmArrivedStationModel
 * and relays success or failure to ConfirmArrivedStationView. Each callback checks the view for
 * null, and the inherited destroy does not clear it.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.ConfirmArrivedStationModel;
import com.elvetor.boxundriver.model.api.ConfirmArrivedStationApi;
import com.elvetor.boxundriver.presenter.view.ConfirmArrivedStationView;

public class ConfirmArrivedStationPresenter extends BasePresenter {

    private ConfirmArrivedStationView view;
    private ConfirmArrivedStationModel model;

    public ConfirmArrivedStationPresenter(Context context, ConfirmArrivedStationView view) {
        super(context);
        this.view = view;
        // The model receives the api interface class and this presenter. The presenter keeps no
        // other state.
        model = new ConfirmArrivedStationModel(ConfirmArrivedStationApi.class, this);
    }

    /**
     * orderId and picture are passed to the model unchanged, with no checks here.
     */
    public void confirmArrivedStation(String orderId, String picture) {
        model.confirmArrivedStation(orderId, picture);
    }

    public void onConfirmArrivedSuccess() {
        if (view != null) {
            view.onConfirmArrivedSuccess();
        }
    }

    public void onConfirmArrivedFailed(int errCode, String message) {
        // The error code and message pass through unchanged.
        if (view != null) {
            view.onConfirmArrivedFailed(errCode, message);
        }
    }
}
