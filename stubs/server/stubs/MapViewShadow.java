// Part of the AMap renderer stand-in (see AMapShadow): a Robolectric shadow of the served MapView that gives its
// map the view (for the map's size in pixels) and the camera the app asked for in AMapOptions.
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class MapViewShadow extends ShadowViewGroup {

    @RealObject
    private MapView real;
    private AMapOptions options;

    @ForType(MapView.class)
    interface MapViewReflector {
        @Direct
        AMap getMap();
    }

    @Implementation
    protected void __constructor__(Context context, AMapOptions options) {
        this.options = options;
        Shadow.invokeConstructor(MapView.class, real, ClassParameter.from(Context.class, context),
                ClassParameter.from(AMapOptions.class, options));
    }

    @Implementation
    protected AMap getMap() {
        AMap map = reflector(MapViewReflector.class, real).getMap();
        if (map != null) {
            AMapShadow s = Shadow.extract(map);
            if (s.view == null) {
                s.view = real;
                if (options != null && options.getCamera() != null) {
                    s.camera = options.getCamera();
                }
            }
        }
        return map;
    }
}
