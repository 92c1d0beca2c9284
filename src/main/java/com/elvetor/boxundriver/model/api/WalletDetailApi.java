/*
 * Requests one page of a driver's wallet detail list. User id, seqflag, page number and type all
 * go as query parameters of a GET, with the page number passed as a string.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.WalletDetailResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WalletDetailApi {
    /**
     * 请求钱包列表数据
     */
    @GET("apporder/order/balance/getDriverWalletDetailsByUserId")
    Observable<WalletDetailResponse> onGetDetail(@Query("userId") String userId,
                                                 @Query("seqflag") String seqFlag,
                                                 @Query("pageNum") String pageNum,
                                                 @Query("type") int type);
}
