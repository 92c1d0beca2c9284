/*
 * Updates the pay password by posting a string map as the request body, with the reply delivered
 * through an Observable.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BXResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SetPayPwdApi {
    @POST("apporder/order/user/updatePaypassword")
    Observable<BXResponse> onSet(@Body Map<String,String> map);
}
