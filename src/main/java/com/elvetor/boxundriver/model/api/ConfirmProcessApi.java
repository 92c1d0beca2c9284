/*
 * Declares the calls for the processing step: loading the pending form, submitting the
 * confirmation, and listing check items. WorkerOrderModel.loadCheckItems uses the last of these.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.result.ProcessForm;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ConfirmProcessApi {

    /**
     * GiveBackCarApi declares the same path; only the roleType argument differs between the two
     * uses, and this one is marked for car pick-up.
     */
    @GET(value = "apporder/order/driver/order/pendingProcessInfo")
    Observable<BaseResponse<ProcessForm>> loadProcessForm(@Query(value = "userId") String userId,
                                                          @Query(value = "orderId") String orderId,
                                                          @Query(value = "roleType") int roleType);//接车

    /**
     * Takes a string map as the body and answers with a ProcessForm, the same type the load call
     * returns.
     */
    @POST(value = "apporder/order/master/process/confirm")
    Observable<BaseResponse<ProcessForm>> confirmProcess(@Body Map<String, String> map);

    @GET(value = "apporder/order/driver/checkitem/list")
    Observable<BaseResponse<List<MeetCheckItem>>> loadMeetCheckItems();
}
