/*
 * Two POST calls for a driver's application. One sends a whole Worker as the request body and
 * returns an ID result; the other sends user, station and checkStation values as query parameters.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.Worker;
import com.elvetor.boxundriver.model.entity.result.IDResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SubmitApi {
    @POST("apporder/order/driver/apply/submit")
    Observable<BaseResponse<IDResult>> submitProfile(@Body Worker worker);

    /**
     * 基本信息提交
     */
    @POST("apporder/order/driver/apply/editDriverInfo")
    Observable<BaseResponse> onEditDriverInfo(
            @Query("userId") String userId,
            @Query("stationId") String stationId,
            @Query("checkStation") String checkStation);
}
