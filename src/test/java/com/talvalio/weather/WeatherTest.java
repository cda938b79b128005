package com.talvalio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.talvalio.widget.weather.MWeatherManager;
import com.talvalio.widget.weather.MWeatherInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.WeatherStub;

/** The weather of the user's city from the weather service (its stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends GatewayTest {

    private static WeatherStub weather;

    @BeforeClass
    public static void before() throws Exception {
        weather = new WeatherStub().start();
    }

    @AfterClass
    public static void after() {
        weather.stop();
    }

    @Test
    public void theUsersCityGetsItsForecastAndACityNameOutsideTheTableAsksNothing() throws Exception {
        new AppHost(gateway).launchSignedIn("100001");
        String city = UserManager.getUser().getLocation();
        assertEquals("北京", city);

        MWeatherInfo info = MWeatherManager.getWeather(city).getWeatherinfo();
        assertEquals("北京", info.getCity());
        assertEquals("晴转多云", info.getWeather1());
        assertEquals("适宜", info.getIndex_xc());
        assertEquals("北京 26℃~15℃", MWeatherManager.getTempreture(city));
        assertEquals(Arrays.asList("101010100", "101010100"), weather.requestedCodes());

        // the city as the location SDK names it ("北京市") is not in the code table: nothing is asked
        assertEquals("获取气温失败", MWeatherManager.getTempreture("北京市"));
        assertNull(MWeatherManager.getWeatherResult(null));
        // a city of the table the service has no forecast for
        assertNull(MWeatherManager.getWeatherResult("天津"));
        assertEquals(Arrays.asList("101010100", "101010100", "101030100"), weather.requestedCodes());
    }
}
