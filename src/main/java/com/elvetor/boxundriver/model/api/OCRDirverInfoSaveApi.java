/*
 * Declares a POST that saves driving-licence details for an order from a string map body, answered
 * in the InspectBaseResponse wrapper rather than BaseResponse.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OCRDirverInfoSaveApi {

    @POST(value = "apporder/order/motorman/order/addOrderDrivinglicense")
    Observable<InspectBaseResponse<BaseEntity>> onSaveInfo(@Body Map<String, String> param);

}
