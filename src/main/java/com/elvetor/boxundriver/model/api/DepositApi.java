package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BXResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DepositApi {
    /**
     * Returns BXResponse, not BaseResponse, so results need the matching handler.
     */
    @POST(value = "apporder/order/balance/getDriverMoney")
    Observable<BXResponse> onDeposit(@Body Map<String,Object> param);

    /**
     * userId and payPassword go in the body, so the password stays out of the URL.
     */
    @POST(value = "apporder/order/user/checkPayPassword")
    Observable<BXResponse> checkPwd(@Body Map<String,Object> param);
}
