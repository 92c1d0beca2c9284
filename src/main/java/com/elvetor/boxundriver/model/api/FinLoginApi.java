/*
 * Retrofit interface for the reviewer login call, posted as a form and returning an RxJava
 * Observable of the wrapped response.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 审核人员登录接口
 *
 */
public interface FinLoginApi {
    /**
     * The phone number is sent under the form field name id.
     */
    @FormUrlEncoded
    @POST("BXApi/station/finLogin")
    Observable<BaseResponse<BaseEntity>> onFinLogin(@Field("id") String phoneNumber,
                                   @Field("loginPwd") String password);
}
