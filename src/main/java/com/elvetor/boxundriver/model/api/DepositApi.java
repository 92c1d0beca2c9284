package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BXResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DepositApi {
    /**
     * Returns BXResponse, not BaseResponse, so results need the matching handler.
     */
    @POST(value = "apporder/order/balance/getDriverMoney")
    Observable<BXResponse> onDeposit(@Body Map<String,Object> param);

    /**
     * Both values go in the query string; this POST sends no body.
     */
    @POST(value = "apporder/order/user/checkPayPassword")
    Observable<BXResponse> checkPwd(@Query("userId")String userId, @Query("payPassword")String pwd);
}
