/*
 * Declares the form-encoded POST that asks the server to send a text message to a phone number,
 * with flag passed through as given.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BXResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MsgApi {
    @POST(value = "apporder/order/index/sendMsg")
    @FormUrlEncoded
    Observable<BXResponse> sendRegisterMsg(@Field("phone")String phone,
                                           @Field("flag")String flag);
}
