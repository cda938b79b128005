package com.talvalio.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.widget.amap.LbsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

import stubs.AMapLocationClientShadow;
import stubs.AMapShadow;
import stubs.PoiSearchShadow;

/**
 * POI search: the nearby car parks of the user's city around the fix (a far one and another city's are
 * left out), a car park's info with its phone, and its navigation handed to a map app in WGS-84.
 */
@RunWith(RobolectricTestRunner.class)
public class LbsPoiTest extends GatewayTest {

    @Test
    public void nearbyCarParksOfTheCityShowWithTheirInfoAndNavigation() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.launchSignedIn("100001");
        LbsManager.enter(main, LbsManager.PageType.PARK);
        LbsMapActivity page = (LbsMapActivity) host.start(host.nextStarted());
        assertEquals("附近停车场", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_lbs_map_nav_bar).getVisibility());
        AMap map = ((MapView) ((FrameLayout) page.findViewById(R.id.fl_map)).getChildAt(0)).getMap();

        AMapLocationClientShadow.deliver(39.9101, 116.4038, "北京市", "010");
        assertTrue(AppHost.waitFor(() -> AMapShadow.markers(map).size() == 2, 10));
        assertEquals("[东单公共停车场, 王府井百货停车场]", titles(map));
        assertEquals("停车", PoiSearchShadow.asked().get(0).getQueryString());
        assertEquals("010", PoiSearchShadow.asked().get(0).getCity());

        Marker park = null;
        for (Marker m : AMapShadow.markers(map)) {
            if ("王府井百货停车场".equals(m.getTitle())) {
                park = m;
            }
        }
        AMapShadow.tapMarker(map, park);
        AppHost.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_mk_info).getVisibility());
        assertEquals("王府井百货停车场", text(page, R.id.tv_info_name));
        assertEquals("王府井大街255号地下", text(page, R.id.tv_info_addr));
        assertEquals("010-65126677", text(page, R.id.tv_info_tel));

        // navigation: no AMap app here, so a geo: intent in WGS-84 for any map app
        page.findViewById(R.id.tv_navigation).performClick();
        Intent nav = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        String geo = nav.getData().toString();
        assertTrue(geo, geo.startsWith("geo:39.911") && geo.contains(",116.403") && geo.endsWith("?q=王府井大街255号地下"));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String titles(AMap map) {
        TreeSet<String> t = new TreeSet<>();
        for (Marker m : AMapShadow.markers(map)) {
            t.add(m.getTitle());
        }
        return t.toString();
    }
}
