/*
 * Declares the form-encoded POST that binds a payment account to a user.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AliPayBindApi {
    @POST("apporder/order/fin/bindFinAccount")
    @FormUrlEncoded
    Observable<BaseResponse<BaseEntity>> onBind(@Field("userId")String userId,
                                                @Field("accType")String accType,
                                                @Field("accInfo")String accInfo,
                                                @Field("realname")String realname,
                                                @Field("valiCode")String valiCode,
                                                @Field("phoneno")String phoneno);
}
