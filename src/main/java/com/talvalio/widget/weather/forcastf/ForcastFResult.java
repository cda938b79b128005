package com.talvalio.widget.weather.forcastf;

/**
 * 网关天气接口（appgw.service.weather.getCityWeather）的结果，带上所查询的城市
 */
public class ForcastFResult {
	private String city;

	public void setCity(String city) {
		this.city = city;
	}
}
