package com.elvetor.boxundriver.model.entity;

import android.Manifest;

/**
 * 运行时权限分组，对应 BaseActivity/BaseFragment.requestMyPermissions 的请求码：
 * 1001 COMMON, 1002 LOCATION, 1003 PHOTO, 1004 STORE, 1005 CALL。
 */
public class Permission {
    //1002 定位（首页接单列表）
    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    //1003 拍照/相册，照片保存在外部存储
    public static final String[] PHOTO = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //1004 读写外部存储
    public static final String[] STORE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //1005 拨打电话
    public static final String[] CALL = {
            Manifest.permission.CALL_PHONE
    };
    //1001 以上全部
    public static final String[] COMMON = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };
}
