/*
 * Runs AMap location tracking in high-accuracy mode and posts each good fix to the server's
 * location-add endpoint. onCreate builds the client, attaches a listener that passes each valid
 * fix to uploadLocation, and starts updates; onDestroy stops and releases that same client.
 * uploadLocation turns the coordinates into a signed request body, serializes it with Gson and
 * sends it through LJHttpClient.postToken, but only once a login token header exists.
 */
package com.briroza.linjiang.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.LatLon;
import com.briroza.linjiang.okhttp.DigestMD5;
import com.briroza.linjiang.okhttp.HttpRequestBody;
import com.briroza.linjiang.okhttp.LJHttpClient;

public class UploadLocationService extends Service{

    private AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LJ", "location Service start");
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes that are null or carry a nonzero error code are dropped without any
                // upload.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    uploadLocation(aMapLocation);
                }
            }
        });

        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 1000 * 20 = 20000 ms, so a fix is requested about every 20 seconds.
        mLocationOption.setInterval(1000 * 20);
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void uploadLocation(AMapLocation location){
        String url = Constant.Url + Constant.ADD;
        LatLon ll = new LatLon();
        // Appending "" turns the double coordinates into strings, the form LatLon stores them in.
        ll.setLatitude(location.getLatitude() + "");
        ll.setLongitude(location.getLongitude() + "");

        HttpRequestBody<LatLon> bean = new HttpRequestBody<LatLon>();
        bean.setRequestBody(ll);
        // The signature is computed over the same LatLon that goes into the body, so the two must
        // stay in step.
        bean.setSign(DigestMD5.signHash(ll));

        String json = new Gson().toJson(bean);
        // TextUtils.isEmpty is true for both a missing and an empty token, so nothing is sent
        // before login; the null callback means the reply is ignored.
        if (!TextUtils.isEmpty(LJHttpClient.headers.get("token")))
            LJHttpClient.postToken(url, json, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LJ", "location Service destory");
        // Stopping comes before onDestroy, so no further fixes arrive once the client is released.
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }

}
