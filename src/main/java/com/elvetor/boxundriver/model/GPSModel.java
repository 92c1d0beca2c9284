/*
 * Keeps a worker id and an order id in SharedPreferences and, while tracking, runs an AMap
 * location client in battery-saving mode with a 30-second interval. Each good fix is posted to the
 * server together with both ids. updateWorkerId and updateOrderId save their id, then start
 * tracking when it is non-empty and stop it otherwise. checkGPSState asks the server for the
 * worker's state, and the shared observer then stops tracking or restarts it. The instance is
 * meant to be reached through getModel.
 */
package com.elvetor.boxundriver.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.GPSApi;
import com.elvetor.boxundriver.model.entity.result.PostLocationResult;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GPSModel extends BaseModel<GPSApi> implements AMapLocationListener {
    /**
     * Name of the preference file, followed by the keys for the order id and the worker id.
     */
    public final static String GPS_CACHE = "gzclb_check_gps_cache";
    public final static String GPS_ORDER_ID = "gzclb_check_app_gps_order_id";
    public final static String GPS_LAST_ID = "gzclb_check_app_user_last_id";

    private static GPSModel model = null;

    /**
     * Lazy singleton that is not synchronized. Only the first call's context is kept, and later
     * calls ignore theirs. The ids saved by an earlier run are restored on creation.
     */
    public static GPSModel getModel(Context context) {
        if (model == null) {
            model = new GPSModel(context).loadGPSCache();
        }
        return model;
    }

    private GPSApi gpsApi;
    private Context context;

    private AMapLocationClient location = null;
    private String orderId;
    private String workerId = null;
    private AMapLocationClientOption locationOption = null;

    private AMapLocation latestLocation = null;

    /**
     * Static, so every instance uses the same preferences object. Each constructor call reassigns
     * it.
     */
    private static SharedPreferences SP;

    public GPSModel(Context context) {
        super(GPSApi.class);
        this.context = context;
        gpsApi = NEW_BUILDER.build().create(GPSApi.class);
        //获取缓存信息
        SP = context.getSharedPreferences(GPS_CACHE, Context.MODE_PRIVATE);
    }

    public GPSModel loadGPSCache() {
        // Reads the cache only when either id is missing, and then replaces both. An id already
        // set can therefore be overwritten by its stored value, null included.
        if (TextUtils.isEmpty(workerId) || TextUtils.isEmpty(orderId)) {
            if (SP != null) {
                try {
                    orderId = SP.getString(GPS_ORDER_ID, null);
                    workerId = SP.getString(GPS_LAST_ID, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public final void checkGPSState() {
        if (TextUtils.isEmpty(workerId)) {
            return;
        }
        // No request is made without a worker id.
        gpsApi.checkGPSState(workerId)
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<BaseResponse<String>, Observable<BaseResponse<String>>>() {
                    @Override
                    public Observable<BaseResponse<String>> apply(BaseResponse<String> response) throws Exception {
                        // Codes 0 and 1 pass straight through. Any other code starts one more
                        // check through retryDelay, and the original response is still passed to
                        // the observer.
                        if (response.getCode() == 0 || response.getCode() == 1) {

                        } else {
                            retryDelay();
                        }
                        return Observable.just(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(observer);

    }


    /**
     * Shared by checkGPSState and retryDelay. On success, a code of 0 or a missing worker id stops
     * tracking. A code of 1 delivered to onErr restarts tracking when a worker id is set.
     */
    private BaseObserver<String> observer = new BaseObserver<String>() {
        @Override
        protected void onSuccess(BaseResponse<String> response) {
            if (response.getCode() == 0 || TextUtils.isEmpty(workerId)) {
                onStopLocation();
            }
        }

        @Override
        protected void onErr(int code, String msg) {
            if (code == 1) {
                if (!TextUtils.isEmpty(workerId)) {
                    trackLocation();
                }
            }
        }
    };

    private void retryDelay() {
        // With a count of 1, intervalRange emits a single tick (0) after an initial delay of 0.
        // This issues exactly one more state request, handled by the same observer.
        Observable.intervalRange(0, 1, 0, 10, TimeUnit.SECONDS)
            .concatMap(new Function<Long, Observable<BaseResponse<String>>>() {
                @Override
                public Observable<BaseResponse<String>> apply(Long aLong) throws Exception {
                    return gpsApi.checkGPSState(workerId);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(observer);
    }

    /**
     * 处理用户
     *
     * @param workerId 用户ID
     */
    public void updateWorkerId(String workerId) {
        this.workerId = workerId;
        if (SP != null) {
            try {
                // commit writes synchronously. If it fails, the error is only printed, and the new
                // id stays set in memory.
                SP.edit().putString(GPS_LAST_ID, workerId).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(this.workerId)) {
            trackLocation();
        } else {
            onStopLocation();
        }
    }


    /**
     * 更新并缓存订单ID，非空时开始定位，否则停止定位
     */
    public synchronized void updateOrderId(String orderId) {
        this.orderId = orderId;
        if (SP != null) {
            try {
                SP.edit().putString(GPS_ORDER_ID, orderId).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tests the argument, not the worker id, so tracking starts whenever an order id is set.
        // onLocationChanged still posts only when both ids are present.
        if (!TextUtils.isEmpty(orderId)) {
            trackLocation();
        } else {
            onStopLocation();
        }
    }


    public synchronized String getOrderId() {
        return orderId;
    }

    public synchronized String getWorkerId() {
        return workerId;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix comes with a non-zero error code and no real position.
        if (location == null || location.getErrorCode() != 0) {
            LogUtils.d("GPS上报模块定位失败");
            return;
        }
        LogUtils.d("GPS上报模块位置变动：" + location.getLongitude() + "--" + location.getLatitude());

        // Kept for postOrderLocation, which reads its longitude and latitude.
        latestLocation = location;
        //开始上报
        if (latestLocation != null) {
            if (!TextUtils.isEmpty(workerId)
                && !TextUtils.isEmpty(getOrderId())) {
                postOrderLocation();
            }
        }

    }


    /**
     * GPS初始化定位
     */
    private AMapLocationClient initLocation() {
        // Continuous rather than one-shot fixes every 30000 ms, with address lookup and active
        // Wi-Fi scanning on and mock locations off.
        locationOption = new AMapLocationClientOption();
        location = new AMapLocationClient(context);
        location.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(30000);
        location.setLocationOption(locationOption);
        return location;
    }

    /**
     * 重新开启定位
     */
    public final synchronized void trackLocation() {
        // Any running client is stopped and destroyed first, so repeated calls leave only one
        // client delivering fixes.
        if (location != null) {
            location.stopLocation();
            location.onDestroy();
        }
        //无上下文时不启动定位
        if (context == null) {
            return;
        }

        location = initLocation();
        location.startLocation();
        LogUtils.d("GPS上报开始定位成功");
    }

    private void postOrderLocation() {
        // Reads orderId, workerId and latestLocation directly, so it needs a stored fix before it
        // runs. The response or error is only logged.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", workerId);
        params.put("orderId", orderId);
        params.put("longitude", latestLocation.getLongitude());
        params.put("latitude", latestLocation.getLatitude());
        LogUtils.d("上报GPS参数:" + new Gson().toJson(params));
        gpsApi.postLocation(params)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<PostLocationResult>() {
                    @Override
                    protected void onSuccess(BaseResponse<PostLocationResult> response) {
                        LogUtils.d("上报GPS结果:" + new Gson().toJson(response));
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        LogUtils.d("上报GPS错误:" + code + " -----" + msg);
                    }
                });
    }


    /**
     * 停止定位
     */
    private  final synchronized void onStopLocation() {
        // Setting the field to null lets a later trackLocation skip teardown and marks that no
        // client is active.
        if (location != null) {
            location.stopLocation();
            location.onDestroy();
            location = null;
        }
    }
}
