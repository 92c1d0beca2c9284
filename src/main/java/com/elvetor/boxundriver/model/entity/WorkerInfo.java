package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

/**
 * 订单的司机信息（CheckOrder.driver）。调用方不读取任何字段。
 */
public class WorkerInfo implements Serializable {
}
