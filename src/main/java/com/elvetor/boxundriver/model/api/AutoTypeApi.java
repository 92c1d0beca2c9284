/*
 * Declares two parameterless GETs for lookup lists, one of AutoType and one of its nested SubItem
 * type.
 */
package com.elvetor.boxundriver.model.api;

import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.AutoType;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface AutoTypeApi {

    /**
     * Returns the whole list at once; there is no paging or filter parameter.
     */
    @GET(value = "apporder/order/carnumber/carTypeList")
    Observable<BaseResponse<List<AutoType>>> loadAutoType();

    //获取服务项及服务类型
    @GET(value = "apporder/order/master/stationItemList")
    Observable<BaseResponse<List<AutoType.SubItem>>> loadSubItems();
}
