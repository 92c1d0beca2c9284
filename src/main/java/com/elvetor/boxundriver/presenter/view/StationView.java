/*
 * Delivers a list of inspection stations, or the response code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.InspectStation;

import java.util.List;

/**
 * station
 */
public interface StationView {
    void onSuccess(List<InspectStation> stations);

    void onFailed( int responseCode, String msg);
}
