package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.http.network.CarModelSelectNetManager;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.ui.carmodel.CarBrandItem;
import com.talvalio.ui.carmodel.CarModelSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.CarCommands;
import stubs.GatewayStub;

/**
 * Rules: brands and models are fetched again only when the gateway has newer ones, and then
 * replace what is kept; a brand the gateway no longer has is refused and the picker says so; "other"
 * ends the pick at once with the placeholder model; a picked model is saved with the car
 * (car.updateCarInfo, sent by Tab1Fragment.onCarModelChanged, which nothing in the tree calls yet).
 */
@RunWith(RobolectricTestRunner.class)
public class CarModelRulesTest extends GatewayTest {

    @Test
    public void keptCatalogueIsReplacedOnlyByNewerOneAndADelistedBrandIsRefused() throws Exception {
        new AppHost(gateway).logIn("100001");
        CarCommands cars = CarCommands.of(gateway);
        assertEquals(7, CarModelSelectNetManager.getBrandList(CarModelSelectManager.getBrandMaxTimeStampServerStr()).size());
        assertEquals("2024-02-01 00:00:00", CarModelSelectManager.getBrandMaxTimeStampServerStr());
        List<Map<String, Object>> groups = CarModelSelectNetManager.getModelListByBrand("410004", "大众",
                CarModelSelectManager.getModelMaxTimeStampServerStr("大众"));
        assertEquals(2, groups.size());
        assertEquals(4, CarModelSelectManager.getCarModelsByBrand("大众").size());

        // nothing newer on the gateway: the kept brands and models come back
        cars.models.remove(0);
        assertEquals(7, CarModelSelectNetManager.getBrandList(CarModelSelectManager.getBrandMaxTimeStampServerStr()).size());
        // (the stand-in records an exchange once its answer is out)
        assertTrue(AppHost.waitFor(() -> "0".equals(data(gateway.lastExchange("appgw.service.car.queryCarBrandInfoList")).get("updateFlag")), 5));
        assertEquals(4, modelsIn(CarModelSelectNetManager.getModelListByBrand("410004", "大众",
                CarModelSelectManager.getModelMaxTimeStampServerStr("大众"))));

        // the picker shows the kept brands; meanwhile the gateway delists one: picking it is refused
        AppHost host = new AppHost(gateway);
        Activity picker = host.start(new Intent(RuntimeEnvironment.getApplication(), CarModelSelectActivity.class));
        ListView list = picker.findViewById(R.id.listview);
        assertTrue(AppHost.waitFor(() -> brandNames(list.getAdapter()).contains("吉利"), 20));
        cars.brands.remove(5);
        list.performItemClick(null, brandNames(list.getAdapter()).indexOf("吉利"), 0);
        assertTrue(AppHost.waitFor(() -> "品牌不存在".equals(AppHost.latestToast()), 20));
        assertTrue(AppHost.waitFor(() -> "901".equals(gateway.lastExchange("appgw.service.car.queryCarModelList").code), 5));
        assertEquals(View.GONE, picker.findViewById(R.id.rl_car_model).getVisibility());
        // "other" ends the pick with the placeholder model
        list.performItemClick(null, brandNames(list.getAdapter()).indexOf("其他"), 0);
        AppHost.idle();
        assertTrue(picker.isFinishing());
        assertEquals("-1", shadowOf(picker).getResultIntent().getStringExtra("modelId"));
        assertEquals("其他", shadowOf(picker).getResultIntent().getStringExtra("fullModel"));

        // the catalogue changes (another brand updated): the whole kept set is replaced, the delisted brand goes
        cars.brands.get(4).put("updateTime", "2024-06-01 00:00:00");
        assertEquals(6, CarModelSelectNetManager.getBrandList(CarModelSelectManager.getBrandMaxTimeStampServerStr()).size());
        assertEquals(6, CarModelSelectManager.getCarBrands().size());
        assertTrue(TextUtils.isEmpty(CarModelSelectManager.getCarBrand("吉利").getBrandId()));
        assertEquals("2024-06-01 00:00:00", CarModelSelectManager.getBrandMaxTimeStampServerStr());
        // a changed model list replaces the brand's kept models
        cars.models.get(0).put("updateTime", "2024-06-01 00:00:00");
        assertEquals(3, modelsIn(CarModelSelectNetManager.getModelListByBrand("410004", "大众",
                CarModelSelectManager.getModelMaxTimeStampServerStr("大众"))));
        assertEquals(3, CarModelSelectManager.getCarModelsByBrand("大众").size());

        // a picked model saved with the car, as the home tab's car update sends it
        assertTrue(new LoadCarListTask().execute("").get(20, TimeUnit.SECONDS));
        Car car = CarManager.getCar("京B67890");
        car.setCarModel(CarModelSelectManager.getCarModelByModelId("500103"));
        BaseResponse saved = CarNetManager.editCarInfo(car);
        assertEquals("1000", saved.getCode());
        assertEquals("200002", saved.getData().get("carId"));
        assertEquals("500103", gateway.state().car("200002").get("carModelId"));
        CarNetManager.getCarInfoList(true);
        assertEquals("帕萨特", CarManager.getCar("京B67890").getCarModel().getModel());
        assertEquals("大众", CarManager.getCar("京B67890").getCarModel().getBrand());
        // a plate the gateway cannot take is refused, the kept car stays
        car.setCarnumber("京B6789");
        BaseResponse refused = CarNetManager.editCarInfo(car);
        assertEquals("901", refused.getCode());
        assertEquals("车牌号格式错误", refused.getMsg());
        assertEquals("京B67890", gateway.state().car("200002").get("carNumber"));
    }

    private static int modelsIn(List<Map<String, Object>> groups) {
        int n = 0;
        for (Map<String, Object> g : groups) {
            n += ((List<?>) g.get("modelList")).size();
        }
        return n;
    }

    private static Map<String, Object> data(GatewayStub.Exchange e) {
        return stubs.Json.map(e.data);
    }

    private static List<String> brandNames(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((CarBrandItem) adapter.getItem(i)).getDisplayInfo());
        }
        return out;
    }
}
