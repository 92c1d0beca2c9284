/*
 * Declares a GET that fetches one order by id as a CheckOrder, the same type that IndexWorkerApi's
 * order actions return.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OrderDetailApi {
    @GET(value = "apporder/order/motorman/order/orderinfo")
    Observable<BaseResponse<CheckOrder>> onLoadOrder(@Query("orderId")String orderId);

}
