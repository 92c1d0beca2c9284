/*
 * Paged order list queries. Four GETs are keyed by user id, licence code and page number. One POST
 * filters by type, car number, station and driver type, and takes an explicit page size.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All five methods return a BaseResponse holding a CheckOrder list. onLoadData is the only POST
 * and the only method with a pageSize parameter, so callers can set the page size only there.
 */
public interface WorkerOrderManagerApi {
    /**
     * 查询所有单子
     */
    @GET("apporder/order/motorman/order/list")
    Observable<BaseResponse<List<CheckOrder>>> loadAllList(@Query("userId") String userId, @Query("licenseCode") String licenseCode, @Query("pageNum") int pageNum);

    /**
     * 根据类型请求数据
     */
    @POST("apporder/order/motorman/order/getStationAllOrderList")
    Observable<BaseResponse<List<CheckOrder>>> onLoadData(@Query("type") int type, @Query("userId") String userId, @Query("carNumber") String carNumber, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("stationId") String stationId, @Query("driverType") String driverType);

    /**
     * 等待接车
     */
    @GET("apporder/order/motorman/waitingpickup/list")
    Observable<BaseResponse<List<CheckOrder>>> loadWaitPickList(@Query("userId") String userId, @Query("licenseCode") String licenseCode, @Query("pageNum") int pageNum);

    /**
     * 等待还车
     */
    @GET("apporder/order/motorman/waitingreturn/list")
    Observable<BaseResponse<List<CheckOrder>>> loadWaitReturnList(@Query("userId") String userId, @Query("licenseCode") String licenseCode, @Query("pageNum") int pageNum);

    /**
     * 已经完成
     */
    @GET("apporder/order/motorman/finished/list")
    Observable<BaseResponse<List<CheckOrder>>> loadFinishList(@Query("userId") String userId, @Query("licenseCode") String licenseCode, @Query("pageNum") int pageNum);

}
