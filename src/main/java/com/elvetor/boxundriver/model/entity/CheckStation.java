package com.elvetor.boxundriver.model.entity;

import java.io.Serializable;

/**
 * CheckOrder 缓存的已选检测站。调用方不读取任何字段。
 */
public class CheckStation implements Serializable {
}
