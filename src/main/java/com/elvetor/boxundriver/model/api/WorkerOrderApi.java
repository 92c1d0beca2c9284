/*
 * Driver-side order actions. Each POST sends a map as the request body and returns an ID result,
 * covering cancel, leave, part return, finish, arrival, process and pickup. One GET fetches the
 * arrival picture for an order as a plain string.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.IDResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WorkerOrderApi {
    @POST("apporder/order/motorman/order/cancel")
    Observable<BaseResponse<IDResult>> cancelOrder(@Body Map<String, String> map);

    @POST("apporder/order/motorman/order/leave")
    Observable<BaseResponse<IDResult>> confirmLeave(@Body Map<String, String> map);

    @POST("apporder/order/motorman/order/partreturn")
    Observable<BaseResponse<IDResult>> confirmFirstGiveBack(@Body Map<String, String> map);

    @POST("apporder/order/motorman/order/finish")
    Observable<BaseResponse<IDResult>> confirmSecondGiveBack(@Body Map<String, String> map);

    /**
     * Arrival, process and pickup take Map<String, Object>, so their bodies can carry values other
     * than strings; the other POSTs accept only string values.
     */
    @POST("apporder/order/motorman/pickup/arrived")
    Observable<BaseResponse<IDResult>> confirmWorkerArrive(@Body Map<String, Object> map);

    @POST("apporder/order/motorman/order/process")
    Observable<BaseResponse<IDResult>> confirmWorkerProcess(@Body Map<String, Object> map);

    @POST("apporder/order/driver/order/pickup")
    Observable<BaseResponse<IDResult>> confirmTakeOver(@Body Map<String, Object> map);

    @GET("apporder/order/driver/order/carArrivedPic")
    Observable<BaseResponse<String>> loadArrivePic(@Query("orderId") String orderId);
}
