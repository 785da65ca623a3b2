/*
 * Drives the Baidu LocationClient and publishes each usable fix to the rest of the app. The
 * constructor registers the inner listener once. setLocationOption configures high-accuracy mode,
 * bd09ll coordinates, an 8000 ms scan interval and GPS. startLocation holds a partial wake lock,
 * starts the client if needed and asks for a fix. Each accepted fix is stored on the
 * SportRecordApplication and announced by a MESSAGE_LOCATION_GPS broadcast that carries no data;
 * stopLocation releases the lock and stops the client.
 */
package com.alnevia.sportrecord.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnevia.sportrecord.activity.SportRecordApplication;

/**
 * 地图定位工具类
 */
public class LocationUtil {
    /**
     * 定位响应action
     */
    public final static String  MESSAGE_LOCATION_GPS = "com.alnevia.sportrecord.location";
    private LocationClient mLocClient;
    private MyLocationListenner myListener;
    private LocationManager locationManager=null;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Holds the lock taken by the latest startLocation; it is replaced on each start and may still
     * point at a released lock after stopLocation.
     */
    private PowerManager.WakeLock wakeLock = null;
    private Context mContext;
    private SportRecordApplication sportRecordApplication;

    public LocationUtil(Context context, SportRecordApplication sportRecordApplicationImpl) {
        mContext = context;
        sportRecordApplication = sportRecordApplicationImpl;

        mLocClient = new LocationClient(context);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        sharedPreferencesHelper = new SharedPreferencesHelper(context, "SportRecord");
    }

    /**
     * 设置定位参数
     */
    public void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(8000);//设置发起定位请求的间隔时间为8000ms
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        mLocClient.setLocOption(option);
    }

    public void startLocation(){
        // Releasing any earlier lock first keeps repeated startLocation calls from leaving more
        // than one lock held.
        releaseWakeLock(wakeLock);
        wakeLock = aquireWakeLock();
        //如果没有开启定位则开启定位
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        // Runs on every start, so a fix is requested even when the client was already running.
        mLocClient.requestLocation();
    }

    public void stopLocation(){
        releaseWakeLock(wakeLock);
        mLocClient.stop();
    }

    class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Only GPS and network fixes are passed on; every other result type is dropped without
            // notice.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                updateLocation(location);
                return;
            }
        }

        /**
         * Applies the same null check and GPS/network filter as onReceiveLocation.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return ;
            }
            if (poiLocation.getLocType() == BDLocation.TypeGpsLocation || poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                updateLocation(poiLocation);
                return;
            }
        }
    }

    private void updateLocation(BDLocation location) {
        // Both coordinates must exceed 1 degree, so a fix such as 0.0, 0.0 is neither stored nor
        // broadcast.
        if (location.getLatitude() > 1 && location.getLongitude() > 1) {
            sportRecordApplication.setBdLocation(location);

            // The intent has no extras, so listeners read the position from
            // sportRecordApplication; it must be set before the broadcast is sent.
            Intent intentBroadCast = new Intent(MESSAGE_LOCATION_GPS);
            mContext.sendBroadcast(intentBroadCast);
        }
    }

    private PowerManager.WakeLock aquireWakeLock() {
        PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, and acquire() below has
        // no timeout, so the lock is held until releaseWakeLock runs.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
        wakeLock.acquire();
        return wakeLock;
    }

    private static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Accepts null and already released locks, so start and stop can call it unconditionally.
        if (wakeLock!=null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
