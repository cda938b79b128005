/*
 * Fetches weather for a city name. The name is mapped to a city code through
 * MWeatherManager.cityCodeMap, and the code and current time are sent under the weather command.
 * The reply's data object is converted into a ForcastFResult. Null is returned when the city is
 * unknown or the reply code is not OK.
 */
package com.talvalio.http.network;

import com.talvalio.util.protocol.ProtocolUtil;
import com.talvalio.widget.weather.MWeatherManager;
import com.talvalio.widget.weather.WeatherCityCode;
import com.talvalio.widget.weather.forcastf.ForcastFResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ThirdPartyNetManager extends BaseNetManager{
	public static final String CITY_CODE = "cityCode";
	public static final String DATE = "date";
	
	public static ForcastFResult getWeather(String city){
		ForcastFResult result = null;
		WeatherCityCode cityCode = MWeatherManager.cityCodeMap.get(city);
		if(cityCode != null){
			Date d = new Date();
			// Gives a twelve-digit year-to-minute timestamp, with the hour on a 24-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm"); 
			String date = sdf.format(d);
			String code = cityCode.getCityCode();
			
			HashMap<String, Object> commParams = new HashMap<String, Object>();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(CITY_CODE, code);
			params.put(DATE, date);
			// setParams builds the common envelope, and the command and nested params are added to
			// it afterwards.
			Map<String, Object> reqParams = setParams(commParams);
			reqParams.put("command", "appgw.service.weather.getCityWeather");
			reqParams.put("params", params);
			String ret = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(reqParams));
			HashMap<String, Object> retMap = new HashMap<String, Object>();
			// Parsing into the raw HashMap class leaves nested objects as plain maps, so "data" is
			// read below as a Map.
			Map<String, Object> comRetMap = gson.fromJson(ret, retMap.getClass());
			if(ProtocolUtil.HTTP_OK.equals(comRetMap.get("code"))){
				Map<String, Object> dataMap = (Map<String, Object>) comRetMap.get("data");
				// The data map is serialized back to JSON and parsed again to get a typed
				// ForcastFResult.
				result = gson.fromJson(gson.toJson(dataMap), ForcastFResult.class);
			}
		}
		
		return result;
	}

}
