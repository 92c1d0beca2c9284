/*
 * Wallet calls: a GET reads the balance for a user and type, and two form-encoded POSTs refresh
 * the balance and request Alipay payment data.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.http.response.RefreshPayResponse;
import com.elvetor.boxundriver.http.response.WalletResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WalletApi {
    /**
     * 获取余额信息
     */
    @GET("apporder/order/balance/getDriverWalletAmountByUserId")
    Observable<WalletResponse> getWalletInfo(@Query("userId") String userId, @Query("type") int type);

    /**
     * Retrofit requires FormUrlEncoded on any method that uses Field parameters. The values travel
     * in the form body rather than the URL.
     */
    @FormUrlEncoded
    @POST("apporder/order/balance/getPresentAmount")
    Observable<RefreshPayResponse> refreshBalance(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("apporder/order/ali/pay")
    Observable<BXResponse> getAlipayInfo(@Field("token") String token, @Field("userId") String userId, @Field("cashNum") String cashNum);

}
