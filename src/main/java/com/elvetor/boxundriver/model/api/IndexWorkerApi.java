/*
 * Declares the calls a worker's home screen makes: online status and time online, order lists and
 * counts, and order actions such as grabbing, picking up and returning a car. Request shapes vary:
 * some send a body map, while the pick-up and return POSTs carry only orderId and userId as query
 * parameters, e.g. stationPickUpCar?orderId=o1&userId=u1. Counts come back as strings rather than
 * numbers.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.result.OnlineResult;
import com.elvetor.boxundriver.model.entity.result.QueryOnlineResult;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IndexWorkerApi {

    /**
     * Takes an Object-valued map so values other than strings can go in the body.
     */
    @POST(value = "apporder/order/driver/status/switch")
    Observable<BaseResponse<OnlineResult>> switchOnline(@Body Map<String, Object> param);

    @POST(value = "apporder/order/motorman/order/grab")
    Observable<BaseResponse<CheckOrder>> striveOrder(@Body Map<String, String> map);

    /**
     * pageNum is an int and always sent; Retrofit drops a query parameter whose value is null, so
     * a null carNumber gives list?userId=u1&stationId=s1&pageNum=2.
     */
    @GET(value = "apporder/order/motorman/latestorder/list")
    Observable<BaseResponse<List<CheckOrder>>> loadMoreList(@Query(value = "userId") String userId,
                                                            @Query(value = "stationId") String stationId,
                                                            @Query(value = "pageNum") int pageNum,
                                                            @Query(value = "carNumber") String carNumber);

    //查询在线总时长
    @GET(value = "apporder/order/driver/online/duration")
    Observable<BaseResponse<QueryOnlineResult>> queryOnline(@Query("userId") String userId);

    //取车
    @POST(value = "apporder/order/motorman/order/stationPickUpCar")
    Observable<BaseResponse<CheckOrder>> onTakeCarOrder(@Query(value = "orderId") String orderId,
                                                        @Query(value = "userId") String userId);

    //还车
    @POST(value = "apporder/order/motorman/order/stationReturnCar")
    Observable<BaseResponse<CheckOrder>> onGiveBackOrder(@Query(value = "orderId") String orderId,
                                                         @Query(value = "userId") String userId);


    //查询车站订单量
    @GET(value = "apporder/order/motorman/getOrderCount")
    Observable<BaseResponse<String>> getStationOrders(@Query(value = "stationId") String stationId);


    //查询司机订单量
    @GET(value = "apporder/order/driver/driverReceiveOrderCount")
    Observable<BaseResponse<String>> getOrders(@Query(value = "driverId") String driverId);
}
