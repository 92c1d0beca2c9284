/*
 * Declares the GET that unbinds a payment account, confirmed by a phone number and a code.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AliPayUnBindApi {

    /**
     * userId fills the {id} path segment, while id is a separate query parameter with the same
     * name, e.g. userId u1 and id a9 request unbindFinAccount/u1?id=a9&phoneno=...&valiCode=....
     */
    @GET(value = "apporder/order/fin/unbindFinAccount/{id}")
    Observable<BaseResponse<BaseEntity>> onUnBind(@Path(value = "id")String userId,
                                                  @Query(value = "id")String id,
                                                  @Query(value = "phoneno")String phoneno,
                                                  @Query(value = "valiCode")String valiCode);
}
