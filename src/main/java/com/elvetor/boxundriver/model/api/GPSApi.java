/*
 * Declares two location calls: a POST of a position with an Object-valued map body, and a GET by
 * user id whose answer comes back as a plain string.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.PostLocationResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GPSApi {
    /**
     * The map is Object-valued, so numeric coordinates can go in the body beside string ids.
     */
    @POST(value = "apporder/order/driver/order/gps")
    Observable<BaseResponse<PostLocationResult>> postLocation(@Body Map<String, Object> map);

    @GET(value = "apporder/order/driver/canUpPgs")
    Observable<BaseResponse<String>> checkGPSState(@Query(value = "userId") String userId);
}
