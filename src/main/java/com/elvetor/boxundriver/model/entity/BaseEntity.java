package com.elvetor.boxundriver.model.entity;

/**
 * 无需读取内容的返回结果，只作类型参数。
 */
public class BaseEntity {
}
