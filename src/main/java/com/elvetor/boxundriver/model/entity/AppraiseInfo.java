package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

/**
 * 订单评价。调用方只判断是否为 null，故不声明字段。
 */
public class AppraiseInfo implements Serializable {
}
