/*
 * Holds a fixed table from two-digit weather codes to their description text, filled once in a
 * static block.
 */
package com.talvalio.widget.weather.forcastf;

import java.util.HashMap;
import java.util.Map;

public class WeatherPhenomenon {

	/**
	 * Public and mutable, shared by all users; lookups need the exact two-character key, so an
	 * unpadded code like "0" or an unlisted one gets null from get.
	 */
	public static Map<String, String> phemomenonMap = new HashMap<String, String>();
	
	static{
		phemomenonMap.put("00", "晴");
		phemomenonMap.put("01", "多云");
		phemomenonMap.put("02", "阴");
		phemomenonMap.put("03", "阵雨");
		phemomenonMap.put("04", "雷阵雨");
		phemomenonMap.put("05", "雷阵雨伴有冰雹");
		phemomenonMap.put("06", "雨夹雪");
		phemomenonMap.put("07", "小雨");
		phemomenonMap.put("08", "中雨");
		phemomenonMap.put("09", "大雨");
		phemomenonMap.put("10", "暴雨");
		phemomenonMap.put("11", "大暴雨");
		phemomenonMap.put("12", "特大暴雨");
		phemomenonMap.put("13", "阵雪");
		phemomenonMap.put("14", "小雪");
		phemomenonMap.put("15", "中雪");
		phemomenonMap.put("16", "大雪");
		phemomenonMap.put("17", "暴雪");
		phemomenonMap.put("18", "雾");
		phemomenonMap.put("19", "冻雨");
		phemomenonMap.put("20", "沙尘暴");
		phemomenonMap.put("21", "小到中雨");
		phemomenonMap.put("22", "中到大雨");
		phemomenonMap.put("23", "大到暴雨");
		phemomenonMap.put("24", "暴雨到大暴雨");
		phemomenonMap.put("25", "大暴雨到特大暴雨");
		phemomenonMap.put("26", "小到中雪");
		phemomenonMap.put("27", "中到大雪");
		phemomenonMap.put("28", "大到暴雪");
		phemomenonMap.put("29", "浮尘");
		phemomenonMap.put("30", "扬沙");
		phemomenonMap.put("31", "强沙尘暴");
		// Keys run contiguously from "00" to "31", then jump to "53" and "99"; codes in between
		// have no entry.
		phemomenonMap.put("53", "霾");
		phemomenonMap.put("99", "无");
	}
}
