/*
 * Declares a GET that fetches a worker's application result by user id as a WorkerStateResult.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.WorkerStateResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ResultApi {

    @GET(value = "apporder/order/driver/apply/result")
    Observable<BaseResponse<WorkerStateResult>> checkWorkerState(@Query("userId") String userId);


}
