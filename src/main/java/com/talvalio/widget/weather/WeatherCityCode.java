package com.talvalio.widget.weather;

/**
 * 天气城市代码表的一行：城市代码与城市名
 */
public class WeatherCityCode {
	private String cityCode;
	private String cityName;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
