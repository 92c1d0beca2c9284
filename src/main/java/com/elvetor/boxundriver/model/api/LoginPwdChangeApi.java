/*
 * Retrofit interface that posts a form to change a station's login password and returns the
 * wrapped response as an Observable.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 网点登录密码修改接口
 *
 */
public interface LoginPwdChangeApi {
    /**
     * Unlike the review-password call, it sends no flag field, only id, orgPwd and newPwd.
     */
    @FormUrlEncoded
    @POST("BXApi/station/setLoginPwd")
    Observable<BaseResponse<BaseEntity>> onChangePwd(@Field("id") String id,
                                @Field("orgPwd") String orgPwd,
                                @Field("newPwd") String newPwd);
}
