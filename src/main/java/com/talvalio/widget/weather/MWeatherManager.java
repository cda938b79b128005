/*
 * Maps a city name to a forecast: a static block loads name-to-code pairs from a bundled text
 * resource into a shared map, getWeather turns the name into a code, fetches JSON from the base
 * URL and parses it with Gson, and the public wrappers reduce that result to a display string or a
 * WeatherResult. The map is filled once, at class load.
 */
package com.talvalio.widget.weather;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.HttpClientManager;
import com.talvalio.util.IOUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MWeatherManager {

	public static final String URL = "http://data.weather.com.cn/forecast/";

	/**
	 * Keyed by city name, so lookups need the exact name text from the resource; a repeated name
	 * keeps the later line.
	 */
	public static Map<String, WeatherCityCode> cityCodeMap = new HashMap<String, WeatherCityCode>();

	static {

		InputStream is = null;
		BufferedReader br = null;
		try {
			is = MWeatherManager.class
					.getResourceAsStream("/res/raw/weather_city_code.txt");
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = br.readLine();
			while (line != null) {
				// Only lines with exactly one '=' are kept, read as code=name; other lines are
				// skipped silently.
				String[] s = line.split("=");
				if (s.length == 2) {
					WeatherCityCode code = new WeatherCityCode();
					code.setCityCode(s[0]);
					code.setCityName(s[1]);
					cityCodeMap.put(code.getCityName(), code);
				}
				line = br.readLine();
			}
		} catch (Exception e) {
			// A read failure only logs, keeping whatever lines were read so far, so later lookups
			// may return null.
			LogUtils.e("", e);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(br);
		}
	}

	public static String getTempreture(String city) {

		MWeatherInfoResult result = getWeather(city);
		if (result != null && result.getWeatherinfo() != null) {
			MWeatherInfo info = result.getWeatherinfo();
			LogUtils.d(info.getCity() + ":" + info.getWeather1() + ", "
					+ info.getTemp1());

			// Any failed lookup or missing weatherinfo yields the fixed failure text, never null.
			return info.getCity() + " " + info.getTemp1();
		}
		return "获取气温失败";
	}

	public static WeatherResult getWeatherResult(String city) {
		MWeatherInfoResult result = getWeather(city);
		if (result != null && result.getWeatherinfo() != null) {
			MWeatherInfo info = result.getWeatherinfo();
			String temperString = info.getCity() + " " + info.getTemp1();
			int weatherResId = WeatherUtils.getWeatherImageResourceId(info
					.getWeather1());
			String weatherString = info.getWeather1();
			String xcString = info.getIndex_xc() + "洗车";
			return new WeatherResult(weatherResId, temperString, weatherString,
					xcString);
		}
		// Returns null, not a partial result, when the fetch or parse fails.
		return null;
	}

	private static String getCityName() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String result = null;
		try {
			HttpGet get = new HttpGet(
					"http://int.dpool.sina.com.cn/iplookup/iplookup.php");
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String charset = EntityUtils.getContentCharSet(entity);
				byte[] bytes = EntityUtils.toByteArray(entity);
				result = new String(bytes, charset);
			}
		} catch (Exception e) {
			LogUtils.w("", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		LogUtils.d("result = " + result);
		if (result != null) {
			Set<String> cityNames = cityCodeMap.keySet();
			for (String cityName : cityNames) {
				// Returns the first map key found anywhere in the response text; HashMap order is
				// unspecified, so if several names match, which one is returned is not fixed.
				if (result.indexOf(cityName) != -1) {
					return cityName;
				}
			}
		}
		return null;
	}

	public static MWeatherInfoResult getWeather(String city) {
		if (city == null) {
			return null;
		}
		// A null or unknown city returns null without a network call; a fetched body is decoded as
		// UTF-8, and a parse error is logged and returned as null.
		WeatherCityCode code = cityCodeMap.get(city);
		if (code != null) {
			String url = URL + code.getCityCode() + ".html";
			byte[] content = new HttpClientManager().httpGet(url);
			if (content != null) {
				try {
					String json = new String(content, "UTF-8");
					MWeatherInfoResult result = AppUtils.genGson().fromJson(
							json, MWeatherInfoResult.class);
					return result;
				} catch (Exception e) {
					LogUtils.e("", e);
				}
			}
		} else {
			LogUtils.d("MWeatherManager.getWeather() city=" + city + ", cityCode="
					+ code);
		}
		return null;
	}

}
