/*
 * Sends and reads a user's car profiles. editCarInfo posts one Car's fields as updateCarInfo.
 * getCarInfoList fetches the account's cars, converts each map with mapToCar and can replace
 * CarManager's cache with the result. Both build the same envelope: setParams, then a command and
 * a params map, serialized with gson and posted to getServerUrl, with the reply parsed into a
 * BaseResponse. The string constants are the wire keys, shared by the request builder and
 * mapToCar. The nested car model is handed to CarModelSelectNetManager.parseCarModel.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.MainApplication;
import com.talvalio.common.range.CertificateStatus;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarNetManager extends BaseNetManager {

	private final static String TAG = "CarNetManager";

	/**
	 * These keys name fields both in request params and in the car maps read by mapToCar, so
	 * renaming one changes both directions.
	 */
	public static final String CAR_NUMBER = "carNumber";
	public static final String CAR_CODE = "carCode";
	public static final String CAR_TYPE = "carType";
	public static final String CAR_ENGINE_NUMBER = "engineNumber";
	public static final String OWNER_PHONE = "ownerPhone";
	public static final String CAR_MODEL = "carModel";
	public static final String CAR_MODEL_ID = "carModelId";
	public static final String USER_AGENT = "userAgent";
	public static final String CHANNEL = "channel";
	public static final String REMARK = "remark";
	public static final String NOTICE_FLAG = "noticeFlag";
	public static final String PHONE_NUMBER = "phoneNumber";

	public static final String USER_AGENT_VALUE = "Android";

	public static final String CERTIFICATE_STATUS = "certificateStatus";

	public static final String IS_CAR_CORRECT = "isCorrect";
	public static final String JIASHIZHENG_ID = "drivingLicenseId";
	public static final String CAR_ID = "carId";
	/**
	 * These hold the same strings as OWNER_PHONE and REMARK, so either name reads or writes the
	 * same key.
	 */
	public static final String CAR_OWNER_PHONE = "ownerPhone";
	public static final String VEHICLE_LICENSE_FIRST_IMG_URL = "vehicleLicenseFirstImgURL";
	public static final String VEHICLE_LICENSE_SECOND_IMG_URL = "vehicleLicenseSecondImgURL";
	public static final String CAR_REMARK = "remark";

	/**
	 * Returns the parsed response without checking its code, so the caller must inspect it.
	 * UserManager.getUser() must return a user, since its account and device ids are read
	 * directly.
	 */
	public static BaseResponse editCarInfo(Car car) {
		BaseResponse baseResponse = null;

		Map<String, Object> parameters = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", UserManager.getUser().getAccountId());
		params.put("deviceId", UserManager.getUser().getDeviceId());
		params.put(CAR_TYPE,car.getCartype());        //车类型
		params.put(CAR_ID, car.getCarId());           //车id
		params.put(CAR_NUMBER,car.getCarnumber());    //车牌号
		params.put(CAR_CODE,car.getCarcode());        //车架码
		params.put(CAR_ENGINE_NUMBER,car.getEnginenumber());   //发动机刻号
		params.put(OWNER_PHONE, car.getOwnerphone());//车主电话
		params.put(REMARK, car.getRemark());
		params.put(NOTICE_FLAG,car.getNoticeFlag());
		params.put(PHONE_NUMBER, car.getPhoneNumber());

		// Correctness goes out as "1" or "2". mapToCar treats only "1" as true, so a "2" read back
		// becomes false.
		if(car.isCarCorrect()) {
			params.put(IS_CAR_CORRECT, "1");
		} else {
			params.put(IS_CAR_CORRECT, "2");
		}

		// getCarModel() must not be null. The model id is left out when it is empty or "-1", so a
		// placeholder id is never sent.
		String carModelId = car.getCarModel().getModelId();

		if(!TextUtils.isEmpty(carModelId) && !"-1".equals(carModelId)) {
			params.put(CAR_MODEL_ID,carModelId);
		}
		params.put(CHANNEL, MyAppUtils.getChannel());//渠道
		params.put("version",MyAppUtils.getAppVersion(MainApplication.getContext()));
		params.put(USER_AGENT,USER_AGENT_VALUE);
		// setParams returns the map that is used from here on. command and params are added after
		// that call, so they sit in the map that gets serialized.
		parameters = setParams(parameters);
		parameters.put("command", "appgw.service.car.updateCarInfo");
		parameters.put("params", params);
		// gson serializes the whole envelope, including the nested params map, into the request
		// body.
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(parameters));
		baseResponse = ProtocolUtil.parseBaseResponseJsonByGson(json);
		return baseResponse;
	}

	@SuppressWarnings("unchecked")
	public static List<Car> getCarInfoList(boolean cacheInLocal) {
		BaseResponse baseResponse = null;
		Map<String, Object> parameters = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", UserManager.getUser().getAccountId());
		params.put("deviceId", UserManager.getUser().getDeviceId());
		parameters = setParams(parameters);
		parameters.put("command", "appgw.service.car.queryCarInfoList");
		parameters.put("params", params);
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(parameters));
		baseResponse = ProtocolUtil.parseBaseResponseJsonByGson(json);

		List<Car> carList = new ArrayList<Car>();

		if(baseResponse.getCode().equals(ProtocolUtil.HTTP_OK)) {

			try {

				Map<String, Object> data = baseResponse.getData();

				List<Map<String, Object>> carListData = (List<Map<String, Object>>)data.get("carList");

				if(carListData != null && carListData.size() > 0) {

					// 反向遍历，倒序加入列表
					int until = carListData.size();
					for(int i = until - 1; i >= 0; i--) {
						Map<String, Object> carMap = carListData.get(i);
						carList.add(mapToCar(carMap));
					}
				}

				if(cacheInLocal) {
					// The cache is replaced only after every car has been converted.
					CarManager.resetCars(carList);
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "An error occur when get data from base response in getCarInfoList", e);
			}

		} else {
			carList = null;
		}

		return carList;
	}

	/**
	 * Each field defaults to "", so absent keys never leave nulls on the Car. A missing carModel
	 * key passes null to parseCarModel, which returns its "other" model placeholder. The
	 * certificate status string is converted by CertificateStatus.
	 */
	public static Car mapToCar(Map<String, Object> carMap) {
		// 车牌号、车型、车架号、发动机号、车主手机号
		// 增加updateTime及addTime栏解析
		// 增加证件状态及渠道来源
		String carNumber = "",
				carType = "",
				carCode = "",
				engineNumber = "",
				ownerPhone = "",
				updateTime = "",
				addTime = "",
				carId = "",
				vehicleLicenseFirstImgURL = "",
				vehicleLicenseSecondImgURL = "",
				noticeFlag ="",
				phoneNumber="",
				remark = "",
				channel = "",
                certificateStatusStr = "";
		boolean isCorrect = false;

		if(carMap.containsKey(CAR_ID))
			carId = StringUtil.nullToEmpty(carMap.get(CAR_ID));
		if(carMap.containsKey(CAR_NUMBER))
			carNumber = StringUtil.nullToEmpty(carMap.get(CAR_NUMBER));
		if(carMap.containsKey(CAR_TYPE))
			carType = StringUtil.nullToEmpty(carMap.get(CAR_TYPE));
		if(carMap.containsKey(CAR_CODE))
			carCode = StringUtil.nullToEmpty(carMap.get(CAR_CODE));
		if(carMap.containsKey(CAR_ENGINE_NUMBER))
			engineNumber = StringUtil.nullToEmpty(carMap.get(CAR_ENGINE_NUMBER));
		if(carMap.containsKey(OWNER_PHONE))
			ownerPhone = StringUtil.nullToEmpty(carMap.get(OWNER_PHONE));
		if(carMap.containsKey(REMARK))
			remark = StringUtil.nullToEmpty(carMap.get(REMARK));
		if(carMap.containsKey("updateTime"))
			updateTime = StringUtil.nullToEmpty(carMap.get("updateTime"));
		if(carMap.containsKey("addTime"))
			addTime = StringUtil.nullToEmpty(carMap.get("addTime"));
		if(carMap.containsKey(VEHICLE_LICENSE_FIRST_IMG_URL))
			vehicleLicenseFirstImgURL = StringUtil.nullToEmpty(carMap.get(VEHICLE_LICENSE_FIRST_IMG_URL));
		if(carMap.containsKey(VEHICLE_LICENSE_SECOND_IMG_URL))
			vehicleLicenseSecondImgURL = StringUtil.nullToEmpty(carMap.get(VEHICLE_LICENSE_SECOND_IMG_URL));
		if(carMap.containsKey(NOTICE_FLAG))
			noticeFlag = StringUtil.nullToEmpty(carMap.get(NOTICE_FLAG));
		if(carMap.containsKey(PHONE_NUMBER))
			phoneNumber = StringUtil.nullToEmpty(carMap.get(PHONE_NUMBER));
		// Only "1" marks the car as correct. A missing key, "2" or any other value gives false.
		if(carMap.containsKey(IS_CAR_CORRECT))
			isCorrect = "1".equals(StringUtil.nullToEmpty(carMap.get(IS_CAR_CORRECT)));
		if (carMap.containsKey(CERTIFICATE_STATUS))
			certificateStatusStr = StringUtil.nullToEmpty(carMap.get(CERTIFICATE_STATUS));
		if (carMap.containsKey(CHANNEL))
			channel = StringUtil.nullToEmpty(carMap.get(CHANNEL));

		// If carModel is present but is not a map, the cast throws to the caller. In
		// getCarInfoList that exception is caught and logged.
		@SuppressWarnings("unchecked")
		Map<String, String> carModelMap = carMap.containsKey(CAR_MODEL) ? (Map<String, String>)carMap.get(CAR_MODEL) : null;


		Car carObj = new Car();
		carObj.setCarcode(carCode);
		carObj.setCarId(carId);
		carObj.setCarnumber(carNumber);
		carObj.setCartype(carType);
		carObj.setCertificateStatus(CertificateStatus.getCertificateStatusByNumberStr(certificateStatusStr));
		carObj.setChannel(channel);
		carObj.setEnginenumber(engineNumber);
		carObj.setRemark(remark);
		carObj.setOwnerphone(ownerPhone);
		carObj.setUpdateTime(updateTime);
		carObj.setAddTime(addTime);
		carObj.setCarModel(CarModelSelectNetManager.parseCarModel(null, null, null, null, null, carModelMap));

		carObj.setCarCorrect(isCorrect);
		carObj.setVehicleLicenseFirstImgURL(vehicleLicenseFirstImgURL);
		carObj.setVehicleLicenseSecondImgURL(vehicleLicenseSecondImgURL);
		carObj.setNoticeFlag(noticeFlag);
		carObj.setPhoneNumber(phoneNumber);

		return carObj;
	}
}
