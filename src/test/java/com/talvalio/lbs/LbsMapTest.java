package com.talvalio.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.widget.amap.LbsManager;
import com.talvalio.widget.amap.MyAMapLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubs.AMapLocationClientShadow;
import stubs.AMapShadow;
import stubs.Json;

/** The violation hot point map around the user's location, its filters and a marker's info. */
@RunWith(RobolectricTestRunner.class)
public class LbsMapTest extends GatewayTest {

    @Test
    public void hotPointsAroundTheFixFollowTheFiltersAndAMarkerShowsItsInfo() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity main = host.launchSignedIn("100001");
        LbsManager.enter(main, LbsManager.PageType.VIOLATION_HOTPOINT);
        LbsMapActivity page = (LbsMapActivity) host.start(host.nextStarted());
        AMap map = ((MapView) ((FrameLayout) page.findViewById(R.id.fl_map)).getChildAt(0)).getMap();
        // the device's fix near Tian'anmen (GCJ-02, as the location SDK reports it)
        assertTrue(AMapLocationClientShadow.startedCount() > 0);
        AMapLocationClientShadow.deliver(39.9101, 116.4038, "北京市", "010");
        assertTrue(AppHost.waitFor(() -> gateway.lastExchange("appgw.service.appService.getViolationPoints") != null, 10));
        assertTrue(AppHost.waitFor(() -> AMapShadow.markers(map).size() == 3, 10));
        assertEquals("[前门东大街, 天安门东, 王府井南口]", titles(map));
        Map<String, Object> asked = gateway.lastExchange("appgw.service.appService.getViolationPoints").outer;
        Map<String, Object> params = Json.map(asked.get("params"));
        assertEquals("0,1,2,3,4,5", params.get("type"));
        assertEquals(1500L, params.get("radius"));
        assertEquals(39.9101, (Double) params.get("latitude"), 1e-6);    // the fix
        assertEquals(116.4038, (Double) params.get("longitude"), 1e-6);

        // a marker tapped: its address, count, kinds and latest comment
        Marker tiananmen = marker(map, "天安门东");
        AMapShadow.tapMarker(map, tiananmen);
        AppHost.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_mk_info).getVisibility());
        String info = AppHost.describe(page);
        assertTrue(info, info.contains("东长安街与南池子大街路口"));
        assertTrue(info, info.contains("42"));
        assertTrue(info, info.contains("违章类型：超速/闯红灯"));
        assertTrue(info, info.contains("早高峰这里抓拍很多，注意让行"));

        // the parking filter: only the points with parking violations
        host.tap(page.findViewById(R.id.ll_mk_info));
        assertEquals(View.GONE, page.findViewById(R.id.ll_mk_info).getVisibility());
        host.tap(page.findViewById(R.id.tv_hot_point_illegally_parked));
        assertTrue(AppHost.waitFor(() -> AMapShadow.markers(map).size() == 2, 10));
        assertEquals("[前门东大街, 王府井南口]", titles(map));
        assertEquals("2", Json.map(gateway.lastExchange("appgw.service.appService.getViolationPoints").outer.get("params")).get("type"));

        // the seatbelt filter finds none here: the page says so and shows no marker
        host.tap(page.findViewById(R.id.tv_hot_point_seatbelt));
        assertTrue(AppHost.waitFor(() -> "该区域未找到违章记录".equals(AppHost.latestToast()), 10));
        assertEquals(0, AMapShadow.markers(map).size());
        assertTrue(page.findViewById(R.id.tv_hot_point_all).isClickable());

        // the map again, and no fix comes in time: though an earlier fix is known, the page says
        // locating failed and stops locating
        page.finish();
        AppHost.idle();
        String failed = page.getString(R.string.fail_to_location);
        int failedBefore = Collections.frequency(AppHost.toasts(), failed);
        LbsManager.enter(main, LbsManager.PageType.VIOLATION_HOTPOINT);
        host.start(host.nextStarted());
        assertTrue(AMapLocationClientShadow.startedCount() > 0);
        AppHost.pass(MyAMapLocationListener.LOCATE_TIME_MAX + 1000);
        assertTrue(AppHost.toasts().toString(), Collections.frequency(AppHost.toasts(), failed) > failedBefore);
        assertEquals(0, AMapLocationClientShadow.startedCount());
    }

    private static String titles(AMap map) {
        TreeSet<String> t = new TreeSet<>();
        for (Marker m : AMapShadow.markers(map)) {
            t.add(m.getTitle());
        }
        return t.toString();
    }

    private static Marker marker(AMap map, String title) {
        List<Marker> all = AMapShadow.markers(map);
        for (Marker m : all) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }
}
