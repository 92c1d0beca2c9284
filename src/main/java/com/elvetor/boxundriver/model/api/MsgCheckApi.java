/*
 * Declares a GET that checks a code against a phone number; both travel in the query string.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BXResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MsgCheckApi {
    @GET(value = "apporder/order/user/checkResetCode")
    Observable<BXResponse> onCheck(@Query(value = "phone")String phone,@Query(value = "code")String code);
}
