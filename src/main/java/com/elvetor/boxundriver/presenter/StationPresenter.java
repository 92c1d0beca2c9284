/*
 * Forwards a keyword search for the station list to StationModel and relays its success or failure
 * back to StationView. Each relay checks the view for null, so results that arrive after destroy
 * are dropped.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.StationModel;
import com.elvetor.boxundriver.model.api.StationApi;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.presenter.view.StationView;

import java.util.List;

public class StationPresenter extends BasePresenter {

    private StationView view;
    private StationModel model;

    public StationPresenter(Context context, StationView view) {
        super(context);
        this.view = view;
        model = new StationModel(StationApi.class, this);
    }

    public void getStationList(String keyword) {
        model.getStationList(keyword);
    }

    public void onSuccess(List<InspectStation> stations) {
        if(view != null) {
            view.onSuccess(stations);
        }
    }

    public void onFailed(int code, String msg) {
        if(view != null) {
            view.onFailed(code, msg);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the view after super.destroy makes any later onSuccess or onFailed hit the null
        // check and do nothing.
        view = null;
    }

}
