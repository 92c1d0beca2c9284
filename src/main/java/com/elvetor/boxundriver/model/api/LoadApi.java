/*
 * Retrofit interface that posts a form recording that an order is loaded, returning the wrapped
 * response as an Observable.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 网点装车接口
 *
 */
public interface LoadApi {
    /**
     * Both ids travel as the form fields orderId and stId.
     */
    @FormUrlEncoded
    @POST("BXApi/station/logOrder")
    Observable<BaseResponse<BaseEntity>> onLoad(@Field("orderId") String orderId,
                                                      @Field("stId") String stId);
}
