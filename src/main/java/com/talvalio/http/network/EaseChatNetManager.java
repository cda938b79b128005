/*
 * Handles the chat feature's server calls and parses their data: fetching the function list
 * config, connecting the current user to a shop's chat, requesting a share id for violations, and
 * reporting a chat session. FetchEaseConfig and fetchConnectionShopInfo build the request envelope
 * themselves with setParams, a command and a nested params map, and return the parsed BaseResponse
 * without checking its code. parseEaseChatConfigs and parseEaseShopInfo then turn that response's
 * data into EaseChatConfig items or into EaseUser and EaseShop fields. Both parsers log exceptions
 * and report failure as false instead of throwing.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseChatNetManager extends BaseNetManager {
	private static final String TAG = "EaseChatNetManager";

	/**
	 * 获取易聊配置信息 <br>
	 * 失败和成功都没有任何提示
	 * 
	 * @return
	 */
	public static BaseResponse FetchEaseConfig(String updateTime) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> methodParams = new HashMap<String, Object>();

		methodParams.put("updateTime", updateTime);

		params = setParams(params);
		params.put("command", "appgw.service.IMservice.getFunctionList");
		params.put("params", methodParams);
		// The response is returned unchecked; the caller decides what its code means.
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
		return ProtocolUtil.parseBaseResponseJsonByGson(json);
	}

	/**
	 * 解析易聊配置信息，错误只记录日志<br>
	 * 解析成功，易聊配置更新表list集合中可能会有数据：<br>
	 * 1.更新标识为1，可能会有更新列表<br>
	 * 2.更新标识不为1，更新表履历清空<br>
	 * 
	 * @param data
	 * @param configTb
	 * @return
	 */
	public static boolean parseEaseChatConfigs(Map<String, Object> data, List<EaseChatConfig> configTb) {
		// Stays false unless the flag and time are both present and one of the two success paths
		// below completes.
		boolean parseResult = false;
		try {
			String updateFlag = "";
			String updateTime = "";
			if (data.containsKey("updateFlag")) {
				updateFlag = StringUtil.nullToEmpty(data.get("updateFlag"));
			}
			if (data.containsKey("updateTime")) {
				updateTime = StringUtil.nullToEmpty(data.get("updateTime"));
			}

			// Both updateFlag and updateTime must be non-empty; otherwise configTb is left as it
			// is and false is returned.
			if (!TextUtils.isEmpty(updateFlag) && !TextUtils.isEmpty(updateTime)) {// 检验数据
				// Flag 1 appends each shown item to configTb, stamped with the response's
				// updateTime, without clearing the list first; flag 1 without functionList returns
				// false. Example: flag 1, a time, and three entries of which one has isShow 0 adds
				// two items and returns true.
				if ("1".equals(updateFlag)) {// 有数据更新
					if (data.containsKey("functionList")) {
						// A value of an unexpected type here throws, and the exception is caught
						// below; items already added stay in configTb.
						List<Map<String, Object>> listMap = (List<Map<String, Object>>) data.get("functionList");
						for (Map<String, Object> map : listMap) {
							EaseChatConfig item = new EaseChatConfig();
							boolean parseSuccess = parseEaseChatConfig(map, item);
							if (parseSuccess) {
								item.setUpdateTime(updateTime);
								configTb.add(item);
							}
						}
						parseResult = true;
					}
				} else {// 更新标识不为1，删除表历史记录
					// Any other flag clears the caller's list and still counts as success.
					configTb.clear();
					parseResult = true;
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		return parseResult;
	}

	/**
	 * Returns false only when isShow is present and not 1. A missing isShow counts as shown, and
	 * missing keys leave the item's fields untouched.
	 */
	private static boolean parseEaseChatConfig(Map<String, Object> m, EaseChatConfig item) {

		if (m.containsKey("isShow")) {
			// 1：显示，其他为不显示
			String isShow = StringUtil.nullToEmpty(m.get("isShow"));
			if (!"1".equals(isShow)) {
				return false;// 不显示则不进行以下解析，在外部继续后续循环操作
			}
		}
		if (m.containsKey("iconUrl")) {// 图标
			item.setIconUrl(StringUtil.nullToEmpty(m.get("iconUrl")));
		}
		if (m.containsKey("title")) {// 标题
			item.setTitle(StringUtil.nullToEmpty(m.get("title")));
		}
		if (m.containsKey("type")) { // 显示位置
			item.setType(StringUtil.nullToEmpty(m.get("type")));
		}
		if (m.containsKey("umengEvent")) {// 统计ID
			item.setUmengEvent(StringUtil.nullToEmpty(m.get("umengEvent")));
		}
		if (m.containsKey("url")) { // 跳转链接
			// The server key url is stored as rspUrl.
			item.setRspUrl(StringUtil.nullToEmpty(m.get("url")));
		}
		if (m.containsKey("actionType")) { // 行为类型
			item.setActionType(StringUtil.nullToEmpty(m.get("actionType")));
		}
		return true;
	}
	
	/**
	 * 获取易聊商家信息
	 * 
	 * @param shop
	 * @return
	 */
	public static BaseResponse fetchConnectionShopInfo(EaseShop shop) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> methodParams = new HashMap<String, Object>();
		Map<String, Object> extendParams = null;
		String nickName;
		String photo;

		User user = UserManager.getUser();
		String tempName = user.getName();

		// Without a name, the phone is masked by replacing the characters from index 2 up to, but
		// not including, the last one with **. Example: 13812345678 becomes 13**8.
		if (TextUtils.isEmpty(StringUtil.nullToEmpty(tempName))) {
			nickName = user.getPhone();
			nickName = new StringBuilder(nickName).replace(2, nickName.length() - 1, "**").toString();
		} else {
			nickName = tempName;
		}
		photo = user.getImage();

		methodParams.put("cxyUserId", user.getAccountId());
		methodParams.put("headUrl", photo);
		methodParams.put("nickname", nickName);
		methodParams.put("cxyBusinessId", shop.getShopId());
		// topic is sent only when it is set, as its toString.
		if (shop.getTopic() != null) {
			methodParams.put("topic", shop.getTopic().toString());
		}
		// The shop's IM extend params JSON string is parsed into a plain map and nested under
		// imExtendParams.
		extendParams = gson.fromJson(shop.getIMExtendParams(), new HashMap<String, Object>().getClass());
		methodParams.put("imExtendParams", extendParams);

		params = setParams(params);
		params.put("command", "appgw.service.IMservice.connectionBusiness");
		params.put("params", methodParams);
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
		return ProtocolUtil.parseBaseResponseJsonByGson(json);
	}

	/**
	 * @category 解析易聊商家信息
	 * @param data
	 * @param user
	 * @param shop
	 * @return
	 */
	public static boolean parseEaseShopInfo(Map<String, Object> data, EaseUser user, EaseShop shop) {
		boolean flag = false;
		// A null data map, or any required field that fails its check, gives false and leaves user
		// and shop untouched.
		if (null != data) {
			try {
				String username = "";
				String pwd = "";
				String headUrl = "";
				String shopId = "";
				String shopName = "";

				if (data.containsKey("userNameIM")) {
					username = StringUtil.nullToEmpty(data.get("userNameIM"));
				}
				if (data.containsKey("passwordIM")) {
					pwd = StringUtil.nullToEmpty(data.get("passwordIM"));
				}
				if (data.containsKey("businessHeadUrl")) {
					headUrl = StringUtil.nullToEmpty(data.get("businessHeadUrl"));
				}
				if (data.containsKey("businessIMId")) {
					shopId = StringUtil.nullToEmpty(data.get("businessIMId"));
				}
				if (data.containsKey("businessName")) {
					shopName = StringUtil.nullToEmpty(data.get("businessName"));
				}
				// userNameIM, passwordIM, businessIMId and businessName must all be non-blank
				// after trimming, but the untrimmed values are what get stored; businessHeadUrl
				// may be empty.
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(username.trim())) {
					return false;
				}
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd.trim())) {
					return false;
				}
				if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(shopId.trim())) {
					return false;
				}
				if (TextUtils.isEmpty(shopName) || TextUtils.isEmpty(shopName.trim())) {
					return false;
				}

				user.setName(username);
				user.setPassword(pwd);
				shop.setImName(shopName);
				shop.setImId(shopId);
				shop.setHeadUrl(headUrl);
				flag = true;
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
		}
		return flag;
	}

	/**
	 * 获取违章分享ID
	 * 
	 * @param carId
	 *            车辆id
	 * @param carNumber
	 *            车牌号
	 * @param violationIds
	 *            违章id
	 * @return
	 * @throws NormalException
	 */
	public static String getViolationsShareId(String carId, String carNumber, String violationIds) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("carId", carId);
		params.put("carNumber", carNumber);
		params.put("userId", UserManager.getUser().getAccountId());
		params.put("violationIds", violationIds);
		BaseResponse resp = post(params, "appgw.service.IMservice.Share.Violations");
		String tempCode = resp.getCode();
		if (ProtocolUtil.HTTP_OK.equals(tempCode)) {
			Map<String, Object> data = resp.getData();
			// An OK response without data throws a NormalException that has a message but no code.
			if(data !=null && data.size() > 0){
				// share_id is returned through StringUtil.nullToEmpty, so a missing key does not
				// throw here.
				return StringUtil.nullToEmpty(data.get("share_id"));
			}else{
				throw new NormalException("获取分享分享ID失败");
			}
		} else {
			throw new NormalException(resp.getMsg(), resp.getCode());
		}
	}

	/**
	 * 统计易聊会话
	 * 
	 * @param imUserId
	 * @return
	 */
	public static boolean chatReport(String imUserId) {
		// The capacity of 2 matches the two entries put in.
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("cxyUserId", UserManager.getUser().getAccountId());
		params.put("imUserId", imUserId);
		BaseResponse resp = post(params, "appgw.service.IMservice.session.statistics");
		// A reporting call: any non-OK code yields false rather than an exception.
		if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
			return true;
		} else {
			return false;
		}
	}
}
