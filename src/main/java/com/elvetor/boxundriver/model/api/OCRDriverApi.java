/*
 * Declares a POST that asks the server to read driving-licence data from an image found at a URL.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.entity.DrivingLicenseInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OCRDriverApi {

    /**
     * url is a query parameter, so Retrofit percent-encodes it, and any ? or & inside the image
     * URL cannot split the outer query.
     */
    @POST(value = "apporder/order/insOrderDrivinglicense/order/ocrDriverLic")
    Observable<InspectBaseResponse<DrivingLicenseInfoEntity>> getDriverLicense(@Query(value = "url") String url, @Query(value = "type") String type);
}
