/*
 * Declares the code-based login: phone and verification code go as form fields, and the answer
 * comes as LoginResponse rather than the BaseResponse wrapper.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.LoginResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    @POST(value = "apporder/order/user/dynamicLogin")
    @FormUrlEncoded
    Observable<LoginResponse> dynamicLogin(@Field("phone") String phone,
                                           @Field("verificationCode") String verificationCode);
}
