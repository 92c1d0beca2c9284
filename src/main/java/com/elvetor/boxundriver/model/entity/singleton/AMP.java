/*
 * Wraps an AMap location client and geocoder behind one lazily created shared instance. init must
 * store the Context before the first getAmp, because the constructor builds the location client
 * from that static field right away. toggleLocation starts a one-shot fix and raises the
 * isLocation flag. The SDK then calls onLocationChanged, which either saves the fix and posts an
 * OnLocationChange event on the default EventBus or retries. The geocoding methods share one
 * lazily built GeocodeSearch and run their queries on the calling thread.
 */
package com.elvetor.boxundriver.model.entity.singleton;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.QueryAddress;
import com.elvetor.boxundriver.model.entity.event.OnLocationChange;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class AMP implements AMapLocationListener {
    /**
     * Single shared instance handed out by getAmp; created on the first call and never cleared
     * here.
     */
    private static AMP amp = null;
    /**
     * Set only by init, and read by the constructor and the geocoder setup, so it must be set
     * before either runs.
     */
    private static Context context;
    /**
     * Static, so one searcher is shared by both geocoding methods; it is built from context on
     * first use.
     */
    private static GeocodeSearch GSearch;
    private String city;
    private AMapLocationClient location = null;
    private AMapLocation currentLocation; //定位资源
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;
    //纬度
    private double mCurrentLat = 0.0;
    //经度
    private double mCurrentLon = 0.0;

    /**
     * True from toggleLocation until the next location callback arrives; read through
     * isLocation().
     */
    private AtomicBoolean isLocation = new AtomicBoolean(false);

    //连续失败后的重试次数，最多 MAX_RETRIES 次
    private static final int MAX_RETRIES = 3;
    /**
     * Failures in a row since the last success or give-up; both of those reset it to zero.
     */
    private int retries = 0;

    public AMP() {
        initLocation();
    }

    /**
     * Lazy creation with a plain null check. The first call also constructs the location client,
     * so init must come first.
     */
    public static AMP getAmp() {
        if (amp == null) {
            amp = new AMP();
        }
        return amp;
    }

    public static void init(Context con) {
        context = con;
    }

    public AMapLocationClient getLocation() {
        return this.location;
    }

    public void setLocation(AMapLocationClient location) {
        this.location = location;
    }

    /**
     * 开始定位
     */
    public void toggleLocation() {
        // The client is configured for one fix per start, so each call asks for a single result.
        location.startLocation();
        isLocation.getAndSet(true);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Cleared first, on every callback, so a retry started below keeps it set while it runs.
        isLocation.getAndSet(false);
        // Error code 0 is the only success case. Any other code, or a null result, starts a new
        // one-shot request instead of posting an event, up to MAX_RETRIES times in a row.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            retries = 0;
            currentLocation = aMapLocation;
            mCurrentLat = aMapLocation.getLatitude();
            mCurrentLon = aMapLocation.getLongitude();
            LogUtils.d("AMP定位成功：" + currentLocation.getCity() + " 经度：" + mCurrentLon + "纬度：" + mCurrentLat);
            EventBus.getDefault().post(new OnLocationChange(aMapLocation));
        } else if (retries++ < MAX_RETRIES) {
            // Goes through the shared instance, which sets isLocation again after the line above
            // cleared it.
            getAmp().toggleLocation();
        } else {
            retries = 0;
        }
    }

    /**
     * 根据设置的最新地址信息查询地址对应的经纬度信息(同步方法)
     */
    public synchronized List<GeocodeAddress> getPointByAddress(QueryAddress queryAddress) throws AMapException {
        List<GeocodeAddress> addresses = null;
        // Built under this instance's lock; formatAddress reuses the same object.
        if (GSearch == null) {
            GSearch = new GeocodeSearch(context);
        }
        GeocodeQuery query = new GeocodeQuery(queryAddress.getAddress(), queryAddress.getCity());// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        // Blocking lookup. An AMapException from it propagates to the caller, and the list is
        // returned as the service gave it.
        addresses = GSearch.getFromLocationName(query);
        for (GeocodeAddress address : addresses) {
            LogUtils.d("地址：" + address.getLatLonPoint().getLatitude() + "---" + address.getLatLonPoint().getLongitude());
        }
        return addresses;
    }

    public synchronized String formatAddress(LatLonPoint point, String orgAddress, String placeName, String defAddr) {
        if (GSearch == null) {
            GSearch = new GeocodeSearch(context);
        }
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        String formatAddress = null;
        try {
            RegeocodeAddress regeocodeAddress = GSearch.getFromLocation(query);
            String province = regeocodeAddress.getProvince();
            String city = regeocodeAddress.getCity();
            String area = regeocodeAddress.getDistrict();
            // Joins province, city and district, then appends orgAddress with every match of the
            // district removed; replaceAll treats area as a regular expression. Example: province
            // P, city C, district D and orgAddress "D Road 5" give "PCD Road 5".
            formatAddress = province + city + area + (!TextUtils.isEmpty(orgAddress) ? orgAddress.replaceAll(area, "") : "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, in the lookup or while building the string, falls back to the caller's
            // default address.
            formatAddress = defAddr;
        }
        // Applied to both the looked-up address and the fallback. With placeName Gate, the example
        // above becomes "PCD Road 5(Gate)".
        if (!TextUtils.isEmpty(placeName)) {
            formatAddress += "(" + placeName + ")";
        }
        LogUtils.d(point.getLongitude() + "@" + point.getLatitude() + "格式化后地址：" + formatAddress + "<----" + defAddr);
        return formatAddress;
    }

    /**
     * Creates the client from the static context and registers this object as its listener, so
     * fixes reach onLocationChanged. It then applies one-shot, low-power options that include
     * address data.
     */
    private AMapLocationClient initLocation() {
        locationOption = new AMapLocationClientOption();
        //初始化定位
        location = new AMapLocationClient(context);
        //设置定位回调监听
        location.setLocationListener(this);
        //设置定位模式，Battery_Saving为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //是否返回地址信息
        locationOption.setNeedAddress(true);
        //获取一次定位结果
        locationOption.setOnceLocation(true);
        //设置是否开启Wi-Fi扫描，如果设置为false时同时也会停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        locationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(1000 * 60 * 2);
        //给定位客户端对象设置定位参数
        location.setLocationOption(locationOption);
        return location;
    }

    public AMapLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(AMapLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * Reports whether a request started by toggleLocation is still waiting for its callback.
     */
    public boolean isLocation() {
        return isLocation.get();
    }
}
