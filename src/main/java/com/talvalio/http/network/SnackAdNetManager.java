/*
 * Fetches ad activity configuration for the current user and turns each returned activity into a
 * SnackAd. loadSnackAdConfig sends the account id and an optional position list, and fails on a
 * non-OK code or empty data. It then passes each activity map through parseSnackAd, which drops
 * blank or id-less entries. The requested positions and the parsed list go to SnackAdManager.reset
 * before the list is returned.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.SnackAd;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class SnackAdNetManager extends BaseNetManager{
	
	/**
	 * 拉取快餐式广告活动配置信息
	 * @param posList 需要拉取信息的广告位列表
	 * @throws NormalException 
	 */
	public static List<SnackAd> loadSnackAdConfig(List<String> posList) throws NormalException{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", UserManager.getUser().getAccountId());
		//需要拉取广告配置的广告位
		if(posList != null && posList.size() > 0){
			// Positions are sent as one JSON string, not a nested list, and the key is left out
			// entirely when posList is null or empty.
			params.put("positions", gson.toJson(posList));
		}
		
		BaseResponse resp = post(params, "appgw.service.activity.config");
		// Throwing here and at the empty-data check means SnackAdManager.reset is never reached on
		// failure, so previously stored ads stay in place.
		if(!ProtocolUtil.HTTP_OK.equals(resp.getCode())){
			//返回异常
			throw new NormalException(resp.getMsg(), resp.getCode());
		}
		
		Map<String, Object> respData = resp.getData();
		if(respData == null || respData.size() <= 0){
			throw new NormalException("快餐式广告活动配置信息返回有误");
		}
		
		// Unchecked cast; if "activities" is missing, the list stays empty and reset below still
		// runs with an empty list.
		List<Map<String, Object>> adList = (List<Map<String, Object>>) respData.get("activities");
		List<SnackAd> snackAdList = new ArrayList<SnackAd>();
		SnackAd sad = null;
		if(adList != null){
			for(Map<String, Object> adMap : adList){
				sad = parseSnackAd(adMap);
				if(sad != null){
					snackAdList.add(sad);
				}
			}
		}
		
		// posList may still be null here when no positions were requested.
		SnackAdManager.reset(posList, snackAdList);
		
		return snackAdList;
	}
	
	/**
	 * 将Map中广告信息解析为SnackAd对象
	 */
	private static SnackAd parseSnackAd(Map<String, Object> sadMap){
		// A null return makes the caller skip this entry instead of adding it.
		if(sadMap == null || sadMap.size() == 0){
			return null;
		}
		
		String adId = StringUtil.nullToEmpty(sadMap.get("adId"));
		if(TextUtils.isEmpty(adId)){
			return null;
		}
		
		String style = StringUtil.nullToEmpty(sadMap.get("style"));
		String showType = StringUtil.nullToEmpty(sadMap.get("showType"));
		String position = StringUtil.nullToEmpty(sadMap.get("position"));
		// The second argument of CastUtil.cast is the default: period falls back to 0 and
		// showTimes (below) to -1.
		int period = CastUtil.cast(StringUtil.nullToEmpty(sadMap.get("period")), 0);
		String trigger = StringUtil.nullToEmpty(sadMap.get("trigger"));
		String adIconUrl = StringUtil.nullToEmpty(sadMap.get("adIconUrl"));
		String adUrlOffLine = StringUtil.nullToEmpty(sadMap.get("adUrlOffLine"));
		String adUrlOnLine = StringUtil.nullToEmpty(sadMap.get("adUrlOnLine"));
		String contentOffLine = StringUtil.nullToEmpty(sadMap.get("contentOffLine"));
		String contentOnLine = StringUtil.nullToEmpty(sadMap.get("contentOnLine"));
		int showTimes = CastUtil.cast(StringUtil.nullToEmpty(sadMap.get("showTimes")), -1);
		// The event id comes from the "umengEvent" key, not "eventId".
		String eventId = StringUtil.nullToEmpty(sadMap.get("umengEvent"));
		// updateTime records the local time of parsing, not a server value.
		String updateTime = DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_LONG);
		
		SnackAd snackAd = new SnackAd();
		snackAd.setAdId(adId);
		snackAd.setStyle(style);
		snackAd.setShowType(showType);
		snackAd.setPosition(position);
		snackAd.setPeriod(period);
		snackAd.setTrigger(trigger);
		snackAd.setAdIconUrl(adIconUrl);
		snackAd.setAdUrlOffLine(adUrlOffLine);
		snackAd.setAdUrlOnLine(adUrlOnLine);
		snackAd.setContentOffLine(contentOffLine);
		snackAd.setContentOnLine(contentOnLine);
		snackAd.setShowTimes(showTimes);
		snackAd.setEventId(eventId);
		snackAd.setUpdateTime(updateTime);
		
		
		//广告效果上报的URL
		List<String> showRptList = (List<String>) sadMap.get("showRptUrls");
		List<String> clickRptList = (List<String>) sadMap.get("clickRptUrls");
		
		snackAd.setShowRptUrls(showRptList);
		snackAd.setClickRptUrls(clickRptList);
		
		return snackAd;
	}
}
