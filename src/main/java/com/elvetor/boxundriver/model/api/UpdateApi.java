/*
 * Fetches version information for one app type, sent as the appType query parameter of a POST, and
 * wraps the reply in an Observable.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.UpdateInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UpdateApi {
    @POST("apporder/order/version/getVersion")
    Observable<BaseResponse<UpdateInfoEntity>> onUpdate(@Query("appType") String appType);
}
