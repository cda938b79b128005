package com.talvalio.widget.weather;

/**
 * 天气接口的返回：{"weatherinfo": {...}}
 */
public class MWeatherInfoResult {
	private MWeatherInfo weatherinfo;

	public MWeatherInfo getWeatherinfo() {
		return weatherinfo;
	}
}
