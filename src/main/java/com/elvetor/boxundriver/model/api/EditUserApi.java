/*
 * Declares one POST that updates user fields from a string map body and returns a plain string
 * result.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EditUserApi {
    @POST(value = "apporder/order/user/updateUserPicOrNickname")
    Observable<BaseResponse<String>> updateUser(@Body Map<String, String> param);
}
