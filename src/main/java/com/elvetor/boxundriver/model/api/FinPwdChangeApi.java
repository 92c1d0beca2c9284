/*
 * Retrofit interface that posts a form to change a station's review password and emits the wrapped
 * response through an Observable.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 网点审核密码修改接口
 *
 */
public interface FinPwdChangeApi {
    /**
     * The form fields id, flag, orgPwd and newPwd map one-to-one to the parameters in that order.
     */
    @FormUrlEncoded
    @POST("BXApi/station/setFinPwd")
    Observable<BaseResponse<BaseEntity>> onChangePwd(@Field("id") String id,@Field("flag") String flag,
                                @Field("orgPwd") String orgPwd,
                                @Field("newPwd") String newPwd);
}
