/*
 * Immutable carrier for the outcome of returning a car. All three values are set once in the
 * constructor and never change, so every reader sees exactly what the sender built.
 */
package com.elvetor.boxundriver.model.entity.event;

import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

/**
 * 还车结果：code 257 成功，order 为服务端返回的订单；
 * 否则 errMsg 为失败原因，order 为发起请求的订单。
 */
public class OnGiveCarResultEvent {
    private final int code;
    private final String errMsg;
    private final CheckOrder order;

    public OnGiveCarResultEvent(int code, String errMsg, CheckOrder order) {
        this.code = code;
        this.errMsg = errMsg;
        this.order = order;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public CheckOrder getOrder() {
        return order;
    }
}
