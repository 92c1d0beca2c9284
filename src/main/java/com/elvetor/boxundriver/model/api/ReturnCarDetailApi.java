package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.ProcessForm;
import com.elvetor.boxundriver.model.entity.result.ReturnFormResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 还车清单API
 */
public interface ReturnCarDetailApi {
    /**
     * 完结单还车清单
     */
    @GET("apporder/order/driver/order/completeReturnInfo")
    Observable<BaseResponse<ReturnFormResult>> loadReturnForm(
            @Query("userId") String userId,
            @Query("orderId") String orderId);
    /**
     * 预约单执行
     * @param userId 用户ID
     * @param orderId 订单ID
     * @param roleType 角色类型
     */
    @GET("apporder/order/driver/order/pendingProcessInfo")
    Observable<BaseResponse<ProcessForm>> loadTakeForm(
            @Query("userId") String userId,
            @Query("orderId") String orderId,@Query("roleType") int roleType);
    /**
     * 拼车单还车清单
     */
    @GET("apporder/order/driver/order/partreturnInfo")
    Observable<BaseResponse<ReturnFormResult>> loadPartForm(
            @Query("userId") String userId,
            @Query("orderId") String orderId);
}
