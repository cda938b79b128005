// Stand-in for the AMap 3D map's renderer (its native GL engine can't run under Robolectric), as a Robolectric
// shadow of the served com.amap.api.maps.AMap: it takes the members whose work the engine does — the camera
// (getCameraPosition, moveCamera, animateCamera with their callbacks and the camera-change listeners, the
// projection), the blue dot's style and a marker's tap — and leaves the rest, markers
// included, to the served class. The camera follows Web Mercator with 256-pixel tiles over the MapView's
// size; an animation ends after its duration on the main looper. Registered in robolectric.properties
// (instrumentedPackages com.amap.api.maps). A test taps a marker with tapMarker(map, marker).
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

@Implements(value = AMap.class, isInAndroidSdk = false)
public class AMapShadow {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    private static final long DEFAULT_ANIMATION_MS = 250;

    @RealObject
    private AMap real;
    /** 当前镜头; null 时取 SDK 的默认镜头 */
    CameraPosition camera;
    /** 地图所在的 MapView (尺寸) */
    View view;
    private final List<AMap.OnCameraChangeListener> cameraListeners = new ArrayList<>();
    private AMap.OnMarkerClickListener markerClickListener;
    private final List<Marker> markers = new ArrayList<>();
    private MyLocationStyle myLocationStyle;

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        CameraPosition getCameraPosition();

        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        Projection getProjection();

        @Direct
        void clear();

        @Direct
        void clear(boolean keepMyLocationOverlay);

        @Direct
        void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);

    }

    // ---------------------------------------------------------------- camera

    @Implementation
    protected CameraPosition getCameraPosition() {
        if (camera == null) {
            camera = reflector(AMapReflector.class, real).getCameraPosition();
        }
        return camera;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        apply(update);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    @Implementation
    protected void animateCamera(final CameraUpdate update, long durationMs, final AMap.CancelableCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                apply(update);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, Math.max(0, durationMs));
    }

    @Implementation
    protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        cameraListeners.clear();
        if (listener != null) {
            cameraListeners.add(listener);
        }
    }

    @Implementation
    protected Projection getProjection() {
        Projection projection = reflector(AMapReflector.class, real).getProjection();
        ProjectionShadow shadow = Shadow.extract(projection);
        shadow.map = this;
        return projection;
    }

    /** Applies a camera update as the engine would, then tells the camera listeners. */
    void apply(CameraUpdate update) {
        AbstractCameraUpdateMessage m = update.getCameraUpdateFactoryDelegate();
        CameraPosition c = getCameraPosition();
        LatLng target = c.target;
        float zoom = c.zoom;
        float tilt = c.tilt;
        float bearing = c.bearing;
        switch (m.nowType) {
            case newCameraPosition:
                if (m.cameraPosition != null && m.cameraPosition.target != null) {
                    target = m.cameraPosition.target;
                }
                zoom = Float.isNaN(m.zoom) ? zoom : m.zoom;
                tilt = Float.isNaN(m.tilt) ? tilt : m.tilt;
                bearing = Float.isNaN(m.bearing) ? bearing : m.bearing;
                break;
            case scrollBy:
                target = toLatLng(new Point(Math.round(width() / 2f + m.xPixel), Math.round(height() / 2f + m.yPixel)));
                break;
            case newLatLngBounds:
                LatLngBounds b = m.bounds;
                target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                        (b.southwest.longitude + b.northeast.longitude) / 2);
                double dx = Math.abs(worldX(b.northeast.longitude, 0) - worldX(b.southwest.longitude, 0));
                double dy = Math.abs(worldY(b.northeast.latitude, 0) - worldY(b.southwest.latitude, 0));
                double w = Math.max(1, width() - m.paddingLeft - m.paddingRight);
                double h = Math.max(1, height() - m.paddingTop - m.paddingBottom);
                double zx = dx == 0 ? MAX_ZOOM : Math.log(w / dx) / Math.log(2);
                double zy = dy == 0 ? MAX_ZOOM : Math.log(h / dy) / Math.log(2);
                zoom = (float) Math.min(zx, zy);
                break;
            default:
                break;
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), tilt, bearing);
        for (AMap.OnCameraChangeListener l : new ArrayList<>(cameraListeners)) {
            l.onCameraChange(camera);
            l.onCameraChangeFinish(camera);
        }
    }

    // ---------------------------------------------------------------- projection (Web Mercator, 256 px tiles)

    int width() {
        return view == null || view.getWidth() <= 0 ? 1080 : view.getWidth();
    }

    int height() {
        return view == null || view.getHeight() <= 0 ? 1920 : view.getHeight();
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double lat, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    Point toPoint(LatLng latLng) {
        CameraPosition c = getCameraPosition();
        double x = worldX(latLng.longitude, c.zoom) - worldX(c.target.longitude, c.zoom) + width() / 2.0;
        double y = worldY(latLng.latitude, c.zoom) - worldY(c.target.latitude, c.zoom) + height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    LatLng toLatLng(Point p) {
        CameraPosition c = getCameraPosition();
        double size = 256 * Math.pow(2, c.zoom);
        double x = worldX(c.target.longitude, c.zoom) + p.x - width() / 2.0;
        double y = worldY(c.target.latitude, c.zoom) + p.y - height() / 2.0;
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    /** The blue dot's look is drawn by the engine: the stand-in keeps the style. */
    @Implementation
    protected void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    // ---------------------------------------------------------------- markers and touches

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(AMapReflector.class, real).addMarker(options);
        if (marker != null) {
            markers.add(marker);
        }
        return marker;
    }

    @Implementation
    protected void clear() {
        reflector(AMapReflector.class, real).clear();
        markers.clear();
    }

    /** The engine keeps the blue dot when asked to; it is no marker of the app's. */
    @Implementation
    protected void clear(boolean keepMyLocationOverlay) {
        reflector(AMapReflector.class, real).clear(keepMyLocationOverlay);
        markers.clear();
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        markerClickListener = listener;
        reflector(AMapReflector.class, real).setOnMarkerClickListener(listener);
    }

    /** The markers added to the map and not removed, in the order they were added. */
    public static List<Marker> markers(AMap map) {
        AMapShadow s = Shadow.extract(map);
        List<Marker> out = new ArrayList<>();
        for (Marker m : s.markers) {
            if (!m.isRemoved()) {
                out.add(m);
            }
        }
        return out;
    }

    /** A user's tap on a marker: the engine's hit goes to the marker-click listener. */
    public static boolean tapMarker(AMap map, Marker marker) {
        AMapShadow s = Shadow.extract(map);
        return s.markerClickListener != null && s.markerClickListener.onMarkerClick(marker);
    }
}
