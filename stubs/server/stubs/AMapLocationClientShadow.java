// Stand-in for the AMap location SDK's device side, as a Robolectric shadow of the served AMapLocationClient:
// the client keeps its listener and options, and while started it gets the fixes a test hands the device with
// deliver(...) (as the SDK reports them: GCJ-02 coordinates, city and city code, error code 0), on the main
// looper. The served client's own positioning (cell, Wi-Fi and GPS through the SDK's service) is not started:
// with no SIM or Wi-Fi here it reports its first fix after the app's own 12 s timeout. Registered in
// robolectric.properties (instrumentedPackages com.amap.api.location).
package stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class AMapLocationClientShadow {

    private static final List<AMapLocationClientShadow> STARTED = new ArrayList<>();

    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option;
    private AMapLocation last;
    private boolean started;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected void startLocation() {
        started = true;
        synchronized (STARTED) {
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
        }
    }

    @Implementation
    protected void stopLocation() {
        started = false;
        synchronized (STARTED) {
            STARTED.remove(this);
        }
    }

    @Implementation
    protected boolean isStarted() {
        return started;
    }

    @Implementation
    protected AMapLocation getLastKnownLocation() {
        return last;
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /** How many clients are locating now. */
    public static int startedCount() {
        synchronized (STARTED) {
            return STARTED.size();
        }
    }

    /**
     * The device gets a fix: every started client reports it to its listeners on the main looper. A client
     * set to locate once stops after it.
     */
    public static void deliver(double gcjLatitude, double gcjLongitude, String city, String cityCode) {
        final AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(gcjLatitude);
        fix.setLongitude(gcjLongitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        fix.setCity(city);
        fix.setCityCode(cityCode);
        fix.setErrorCode(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AMapLocationClientShadow> clients;
                synchronized (STARTED) {
                    clients = new ArrayList<>(STARTED);
                }
                for (AMapLocationClientShadow c : clients) {
                    c.last = fix;
                    for (AMapLocationListener l : new ArrayList<>(c.listeners)) {
                        l.onLocationChanged(fix.clone());
                    }
                    if (c.option != null && c.option.isOnceLocation()) {
                        c.stopLocation();
                    }
                }
            }
        });
    }
}
