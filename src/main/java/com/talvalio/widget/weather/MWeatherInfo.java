package com.talvalio.widget.weather;

/**
 * 一个城市的天气：城市名、天气、气温及洗车指数
 */
public class MWeatherInfo {
	private String city;
	private String weather1;
	private String temp1;
	private String index_xc;

	public String getCity() {
		return city;
	}

	public String getWeather1() {
		return weather1;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getIndex_xc() {
		return index_xc;
	}
}
