/*
 * Declares the car-return calls: loading the full-return form through the shared pending-process
 * path, loading the partial-return form, and submitting the check result of either return. Both
 * submits take Object-valued maps and answer with a CheckOrder, so the caller gets an order back
 * rather than only an id.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.ProcessForm;
import com.elvetor.boxundriver.model.entity.result.ReturnFormResult;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GiveBackCarApi {

    /**
     * Shares its path and parameters with ConfirmProcessApi.loadProcessForm; only the roleType
     * passed in separates this full-return use from the pick-up use.
     */
    @GET(value = "apporder/order/driver/order/pendingProcessInfo")
    Observable<BaseResponse<ProcessForm>> loadProcessForm(@Query(value = "userId") String userId,
                                                          @Query(value = "orderId") String orderId,
                                                          @Query(value = "roleType") int roleType);//全部还

    @GET(value = "apporder/order/driver/order/partreturnInfo")
    Observable<BaseResponse<ReturnFormResult>> loadPartForm(@Query(value = "userId") String userId,
                                                            @Query(value = "orderId") String orderId);//部分还

    /**
     * The partial and final submits use different paths, partreturn and finish, but the same
     * request and response shapes.
     */
    @POST(value = "apporder/order/motorman/order/partreturn")
    Observable<BaseResponse<CheckOrder>> submitFirstReturn(@Body Map<String, Object> param);//提交部份还车还车检测结果

    @POST(value = "apporder/order/motorman/order/finish")
    Observable<BaseResponse<CheckOrder>> submitSecondReturn(@Body Map<String, Object> param);//提交全部还车还车检测结果
}
