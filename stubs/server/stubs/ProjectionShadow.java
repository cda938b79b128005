// Part of the AMap renderer stand-in (see AMapShadow): a Robolectric shadow of the served Projection that maps
// between the screen and the map with the stand-in camera.
package stubs;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Projection.class, isInAndroidSdk = false)
public class ProjectionShadow {

    /** Set by AMapShadow.getProjection. */
    AMapShadow map;

    @Implementation
    protected Point toScreenLocation(LatLng latLng) {
        return latLng == null ? null : map.toPoint(latLng);
    }

    @Implementation
    protected LatLng fromScreenLocation(Point point) {
        return point == null ? null : map.toLatLng(point);
    }

    @Implementation
    protected VisibleRegion getVisibleRegion() {
        int w = map.width();
        int h = map.height();
        LatLng nearLeft = map.toLatLng(new Point(0, h));
        LatLng nearRight = map.toLatLng(new Point(w, h));
        LatLng farLeft = map.toLatLng(new Point(0, 0));
        LatLng farRight = map.toLatLng(new Point(w, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
