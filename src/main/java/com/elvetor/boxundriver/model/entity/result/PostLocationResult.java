package com.elvetor.boxundriver.model.entity.result;

/**
 * 上传定位的返回结果，调用方只记录日志。
 */
public class PostLocationResult {
}
