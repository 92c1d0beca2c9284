/*
 * Looks up stations by name: the name is sent as the stationName query parameter of a POST, and
 * the reply carries a list of stations.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.entity.InspectStation;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StationApi {
    @POST("apporder/order/newStation/getStationData")
    Observable<InspectBaseResponse<List<InspectStation>>> getStationList(@Query("stationName") String name);
}
