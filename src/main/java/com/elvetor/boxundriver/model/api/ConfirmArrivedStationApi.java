/*
 * Declares a single POST that confirms arrival for an order and returns an IDResult.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.IDResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConfirmArrivedStationApi {

    /**
     * The map is the whole request body, so its keys are the wire field names as the Retrofit
     * converter writes them.
     */
    @POST(value = "apporder/order/motorman/order/arrived")
    Observable<BaseResponse<IDResult>> confirmArriveStation(@Body Map<String, String> map);
}
