package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.ui.carmodel.CarBrandItem;
import com.talvalio.ui.carmodel.CarModelSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Json;

/** The car model picker, brands from the gateway, then the chosen brand's models by maker. */
@RunWith(RobolectricTestRunner.class)
public class CarModelSelectTest extends GatewayTest {

    @Test
    public void brandThenModelIsHandedBackToTheCaller() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Activity picker = host.start(new Intent(RuntimeEnvironment.getApplication(), CarModelSelectActivity.class)
                .putExtra("carId", "200002"));
        ListView brands = picker.findViewById(R.id.listview);
        assertTrue(AppHost.waitFor(() -> brands.getAdapter().getCount() > 0, 20));
        assertEquals(Arrays.asList("奥迪", "宝马", "比亚迪", "大众", "丰田", "吉利", "其他"), brandNames(brands.getAdapter()));

        // a brand the gateway has no models of: told so, the models panel stays shut
        View panel = picker.findViewById(R.id.rl_car_model);
        brands.performItemClick(null, brandNames(brands.getAdapter()).indexOf("比亚迪"), 0);
        assertTrue(AppHost.waitFor(() -> "当前品牌暂无车型数据收录".equals(AppHost.latestToast()), 20));
        assertEquals(View.GONE, panel.getVisibility());

        brands.performItemClick(null, brandNames(brands.getAdapter()).indexOf("大众"), 0);
        assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE, 20));
        System.out.println(AppHost.describe(picker));
        ExpandableListView models = picker.findViewById(R.id.elv_car_model);
        ExpandableListAdapter groups = models.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("上汽大众", groups.getGroup(0));
        assertEquals("一汽-大众", groups.getGroup(1));
        assertEquals("迈腾", ((CarModel) groups.getChild(1, 0)).getModel());
        assertTrue(AppHost.waitFor(() -> "410004".equals(Json.str(Json.map(
                gateway.lastExchange("appgw.service.car.queryCarModelList").outer.get("params")).get("brandId"))), 5));
        // the brand's models are kept with the brand's logo
        List<CarModel> kept = CarModelSelectManager.getCarModelsByBrand("大众");
        assertEquals(4, kept.size());
        assertEquals("http://img.example/brand/volkswagen.png", kept.get(0).getLogoUrl());

        models.performItemClick(null, models.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        AppHost.idle();
        assertTrue(picker.isFinishing());
        assertEquals(1000, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("500102", result.getStringExtra("modelId"));
        assertEquals("一汽-大众 迈腾", result.getStringExtra("fullModel"));
        assertEquals("200002", result.getStringExtra("carId"));
    }

    private static List<String> brandNames(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((CarBrandItem) adapter.getItem(i)).getDisplayInfo());
        }
        return out;
    }
}
