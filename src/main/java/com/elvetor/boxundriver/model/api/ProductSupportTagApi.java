/*
 * Declares a POST that checks product support for a car tag, sending both the tag's id and its
 * name as query parameters, with no body.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.entity.BaseEntity;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ProductSupportTagApi {

    @POST(value = "apporder/order/productService/checkProductSupportCarTag")
    Observable<InspectBaseResponse<BaseEntity>> getSupport(@Query(value = "carTagId") String carTagId, @Query(value = "carTagName") String carTagName);
}
