package com.talvalio.widget.weather;

/**
 * 界面显示用的天气：图标、气温、天气及洗车指数文字
 */
public class WeatherResult {
	private int weatherResId;
	private String temperString;
	private String weatherString;
	private String xcString;

	public WeatherResult(int weatherResId, String temperString, String weatherString, String xcString) {
		this.weatherResId = weatherResId;
		this.temperString = temperString;
		this.weatherString = weatherString;
		this.xcString = xcString;
	}
}
