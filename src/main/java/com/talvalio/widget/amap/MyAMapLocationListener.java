/*
 * Feeds the map's my-location layer: when the map activates it, an AMap location client reports
 * fixes every two seconds, and the first good fix updates the shared static position, sends an
 * event if the point moved, zooms the camera on first fix, hands the fix to an optional callback
 * and then stops the client. A delayed run() posted by the constructor is the timeout; if no fix
 * came by then it shows a failure toast, stops locating and calls the callback with null. The
 * callback's isConsumed flag keeps it from firing twice across both paths.
 */
package com.talvalio.widget.amap;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.core.LatLonPoint;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.AppStatistics;

import java.util.HashMap;
import java.util.Map;

public class MyAMapLocationListener implements AMapLocationListener, LocationSource, Runnable {

    /**
     * Timeout in milliseconds before the handler runs run().
     */
    public static final int LOCATE_TIME_MAX = 12000;

    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private String userLocationCity = null;
    // 是否首次定位
    private boolean isFirstLocate = true;
    /**
     * Static and shared across instances; onLocationChanged compares each new fix with it, so a
     * new instance whose first fix matches the stored point sends no change event.
     */
    public static LatLonPoint lp;
    public String myAddress;
    private Context mContext;
    private AMap aMap;
    /**
     * This field is static, so it is shared by all instances and outlives this one. run() reads
     * isFirstLocate to tell whether this instance has had a fix.
     */
    public static AMapLocation aMapLocation;
    private LocatedCallBack locatedCallBack;

    public MyAMapLocationListener(Context context, AMap aMap, Handler handler) {
        this(context, aMap, handler, null);
    }

    /**
     * @param handler         用于定时检查定位是否超时
     * @param locatedCallBack 定位结果回调，可为空
     */
    public MyAMapLocationListener(Context context, AMap aMap, Handler handler, LocatedCallBack locatedCallBack) {
        this.mContext = context;
        this.aMap = aMap;
        // The handler holds this instance until the timeout runs.
        handler.postDelayed(this, LOCATE_TIME_MAX);// 超时仍未定位成功则提示失败
        this.locatedCallBack = locatedCallBack;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving while deactivated (mListener null) are ignored; a nonzero error code is
        // only logged, leaving the timeout to report failure.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                aMapLocation = amapLocation;
                myAddress = amapLocation.getAddress();
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                userLocationCity = amapLocation.getCity();
                LatLonPoint tempLp = lp;
                lp = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                float bearing = aMap.getCameraPosition().bearing;
                // 以镜头的当前角度显示手机正方向
                aMap.setMyLocationRotateAngle(bearing);

                // The event and statistics go out only when the coordinates differ from the
                // previous shared point.
                if (!lp.equals(tempLp)) {
                    // 经位度发生改变才发送这条广播
                    Map<String, Object> data = new HashMap<>(2);
                    data.put("longitude", StringUtil.nullToEmpty(amapLocation.getLongitude()));
                    data.put("latitude", StringUtil.nullToEmpty(amapLocation.getLatitude()));
                    EventUtil.sendEvent(new MyEvent("App_LocationChanged").setData(data), false);
                    // 统计定位点信息
                    AppStatistics.onLocationChanged(amapLocation.getLatitude(), amapLocation.getLongitude());
                }

                if (isFirstLocate) {
                    // 首次定位时以默认级别显示当前位置的地图
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(LbsManager.ZOOM_DEFAULT));
                    isFirstLocate = false;
                }

                if (locatedCallBack != null) {
                    locatedCallBack.callback(amapLocation);
                    locatedCallBack.isConsumed = true;
                }

                this.deactivate();// 不再刷新位置，此过程可由用户手动控制激活显示我的位置按钮
            } else {
                LogUtils.e("AmapError",
                        "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built lazily and destroyed by deactivate, so each activate after a
        // deactivate creates a fresh client with the same options.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(MainApplication.getContext());
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否需要显示地址信息
            mLocationOption.setNeedAddress(true);
            // 设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            // 设置是否强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            // 设置是否允许模拟位置
            mLocationOption.setMockEnable(false);
            // 定位间隔，单位是毫秒
            mLocationOption.setInterval(2000);
            // 给定位客户端对象设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
        }
        // 开始定位
        mlocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener turns any late fix into a no-op in onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    public LatLonPoint getLatLonPoint() {
        return lp;
    }

    public String getUserLocationCity() {
        return userLocationCity;
    }

    /**
     * Runs on timeout or from stopLocateIfNeed(). The callback gets this instance's fix, or null
     * when it has had none. isConsumed keeps this path from calling a callback that
     * onLocationChanged has already called.
     */
    @Override
    public void run() {
        // 定位完成不够快时候,自动会进入此回调
        if (isFirstLocate) {
            ToastUtil.toastFree(R.string.fail_to_location);
            this.deactivate();// 不再刷新位置，此过程可由用户手动控制激活显示我的位置按钮
        }

        if (locatedCallBack != null && !locatedCallBack.isConsumed) {
            locatedCallBack.callback(isFirstLocate ? null : aMapLocation);
            locatedCallBack.isConsumed = true;
        }
    }

    /**
     * isConsumed is private yet the outer class sets it after each callback, which limits a
     * callback object to one call.
     */
    public static abstract class LocatedCallBack {
        private boolean isConsumed = false;

        public abstract void callback(AMapLocation aMapLocation);
    }

    /**
     * The delayed run posted by the constructor is not removed here, so run() can execute again
     * later; isConsumed stops the callback from firing a second time.
     */
    public void stopLocateIfNeed(){
        this.run();// 立即执行一次，然后stop
    }

}
