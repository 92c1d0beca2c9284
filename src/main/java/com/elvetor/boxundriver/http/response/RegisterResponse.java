package com.elvetor.boxundriver.http.response;

/**
 * 注册返回对象
 *
 */
@Deprecated
public class RegisterResponse extends BXResponse{
}
