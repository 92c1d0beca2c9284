/*
 * Declares a POST that loads one ProductService by id, with the id in the query string rather than
 * in a body.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.entity.ProductService;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ReserveInspectApi {

    @POST(value = "apporder/order/productService/getProductById")
    Observable<InspectBaseResponse<ProductService>> getProService(@Query(value = "id") String id);
}
