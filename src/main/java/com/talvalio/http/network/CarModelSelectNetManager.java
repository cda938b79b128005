/*
 * Fetches the car brand and model catalogs from the gateway and turns the response maps into
 * CarBrand and CarModel objects. getBrandList and getModelListByBrand each post one command with
 * an updateTime, then pass the response to parseCarBrand or parseCarModels. Those parsers reject a
 * non-OK code and then read updateFlag. When it is "1", they parse the new data, replace the
 * matching cache in CarModelSelectManager and return it. Any other value returns that manager's
 * cached data instead. parseCarModel builds one model, filling brand fields that the caller left
 * empty from the model map and taking the logo from the brand cache; CarNetManager also uses it.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import com.talvalio.util.protocol.ProtocolUtil;

public class CarModelSelectNetManager extends BaseNetManager {

	/**
	 * updateTime is sent unchanged. The server's updateFlag then decides whether the result is
	 * freshly parsed or read from the local brand cache.
	 */
	public static List<CarBrand> getBrandList(String updateTime) throws NormalException {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("updateTime", updateTime);

		BaseResponse response = post(parameters, "appgw.service.car.queryCarBrandInfoList");

		return parseCarBrand(response);
	}

	/**
	 * Only brandId and updateTime go to the server. brandCode stays local, where it keys the
	 * cached brand used for the logo and the cache slot that is replaced.
	 */
	public static List<Map<String, Object>> getModelListByBrand(String brandId, String brandCode, String updateTime) throws NormalException {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("brandId", brandId);
		parameters.put("updateTime", updateTime);

		BaseResponse response = post(parameters, "appgw.service.car.queryCarModelList");

		return parseCarModels(brandCode, response, true);
	}

	@SuppressWarnings("unchecked")
	private static List<CarBrand> parseCarBrand(BaseResponse response) throws NormalException {

		// A non-OK code throws with the server's message and code before any data is read, so the
		// cache is left untouched.
		if(!response.getCode().equals(ProtocolUtil.HTTP_OK)) {
			throw new NormalException(response.getMsg(), response.getCode());
		}

		Map<String, Object> data = response.getData();

		try {

			// Only an exact "1" counts as new data. A missing flag becomes "" and falls through to
			// the cached list.
			String updateFlag = StringUtil.nullToEmpty(data.get("updateFlag"));

			if("1".equals(updateFlag)) {
				// The response groups brands under carBrands, each group holding a brandList. The
				// loops flatten every group into one list in server order.
				List<Map<String, Object>> carBrandGroups = (List<Map<String, Object>>) data.get("carBrands");
				List<CarBrand> carBrands = new ArrayList<CarBrand>();
	
				if(carBrandGroups != null && carBrandGroups.size() > 0) {
					for(Map<String, Object> carBrandGroup : carBrandGroups) {
						List<Map<String, Object>> carBrandList = (List<Map<String, Object>>) carBrandGroup.get("brandList");
	
						// 判空处理
						if (carBrandList != null) {
							for(Map<String, Object> carBrandMap : carBrandList) {
								// Every field starts as "" so a missing key never leaves a null on
								// the brand. isHot becomes true only when the value's string form
								// is "1".
								String brandId = "",
										brand = "",
										brandCode = "",
										sortLetter = "",
										logoUrl = "",
										updateTime = "";
								boolean isHot = false;
								if(carBrandMap.containsKey("brandId"))
									brandId = StringUtil.nullToEmpty(carBrandMap.get("brandId"));
								if(carBrandMap.containsKey("brand"))
									brand = StringUtil.nullToEmpty(carBrandMap.get("brand"));
								if(carBrandMap.containsKey("brandCode"))
									brandCode = StringUtil.nullToEmpty(carBrandMap.get("brandCode"));
								if(carBrandMap.containsKey("sortLetter"))
									sortLetter = StringUtil.nullToEmpty(carBrandMap.get("sortLetter"));
								if(carBrandMap.containsKey("logoUrl"))
									logoUrl = StringUtil.nullToEmpty(carBrandMap.get("logoUrl"));
								if(carBrandMap.containsKey("updateTime"))
									updateTime = StringUtil.nullToEmpty(carBrandMap.get("updateTime"));
								if(carBrandMap.containsKey("isHot"))
									isHot = "1".equals(StringUtil.nullToEmpty(carBrandMap.get("isHot")));
	
								CarBrand carBrand = new CarBrand();
	
								carBrand.setBrandId(brandId);
								carBrand.setBrand(brand);
								carBrand.setBrandCode(brandCode);
								carBrand.setSortLetter(sortLetter);
								carBrand.setLogoUrl(logoUrl);
								carBrand.setHot(isHot);
								carBrand.setTimeStampServer(updateTime);
								// 本地时间戳在拉取到数据时更新为当前时间
								carBrand.setTimeStampLocal(DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_LONG));
								// The pinyin of the brand name is stored in its own field so
								// brands can be searched by spelling.
								carBrand.setFullBrand(PinYin.getPinYin(brand));
	
								carBrands.add(carBrand);
							}
						}
					}
				}
	
				// The "other" brand is appended last even when the server sent no groups, so this
				// branch never returns an empty list.
				carBrands.add(CarModelSelectManager.genOtherCarBrand());
	
				// The cache is replaced before returning, so later calls whose updateFlag is not
				// "1" get this same list back.
				CarModelSelectManager.resetCarBrands(carBrands);
	
				return carBrands;
			} else {
				return CarModelSelectManager.getCarBrands();
			}

		} catch (Exception e) {
			// Any failure while reading the data, including a ClassCastException from an
			// unexpected shape, is rethrown as NormalException with the original cause attached.
			throw new NormalException("An error occur when get data from base response in queryBrandList", e);
		}
	}

	// 详细车型左侧树形结构

	@SuppressWarnings("unchecked")
	private static List<CarModel> parseCarModelsSimpleLevel(String brandCode, BaseResponse response, boolean cacheInLocal) throws NormalException {

		if(!response.getCode().equals(ProtocolUtil.HTTP_OK)) {
			throw new NormalException(response.getMsg(), response.getCode());
		}

		Map<String , Object> data = response.getData();

		try {
			List<Map<String, String>> carModelMaps = (List<Map<String, String>>) data.get("models");
			List<CarModel> carModels = new ArrayList<CarModel>();

			if(carModelMaps != null && carModelMaps.size() > 0) {
				for(Map<String, String> carModelMap : carModelMaps) {
					CarModel carModel = parseCarModel(null, null, null, null, null, carModelMap);
					carModels.add(carModel);
				}
			}

			if(cacheInLocal) {
				if(TextUtils.isEmpty(brandCode))
					CarModelSelectManager.resetAllCarModels(carModels);
				else
					CarModelSelectManager.resetCarBrandModels(brandCode, carModels);
			}

			return carModels;

		} catch (Exception e) {
			throw new NormalException("An error occur when get data from base response in queryModelList", e);
		}

	}

	// 详细车型二级树形结构
	// 结果列表成员为Map, key为brandType、brandTypeCode、modelList(List<CarModel>)
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> parseCarModels(String brandCode, BaseResponse response, boolean cacheInLocal) throws NormalException {

		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();

		if(!response.getCode().equals(ProtocolUtil.HTTP_OK)) {
			throw new NormalException(response.getMsg(), response.getCode());
		}

		Map<String, Object> data = response.getData();

		try {

			String updateFlag = StringUtil.nullToEmpty(data.get("updateFlag"));

			if("1".equals(updateFlag)) {
				List<Map<String, Object>> listMaps = (List<Map<String, Object>>) data.get("carModels");
	
				String brandLogoUrl = "";
				// The logo comes from the cached brand for brandCode. If that brand is not cached,
				// the logo stays "" and parseCarModel falls back to other sources for each model.
				CarBrand carBrand = CarModelSelectManager.getCarBrand(brandCode);
	
				if(carBrand != null) {
					brandLogoUrl = carBrand.getLogoUrl();
				}
	
				List<CarModel> allModelList = new ArrayList<CarModel>();
	
				if(listMaps != null && listMaps.size() > 0) {
					for(Map<String, Object> listMap : listMaps) {
						List<CarModel> modelList = new ArrayList<CarModel>();
	
						List<Map<String, String>> carModelMaps = (List<Map<String, String>>) listMap.get("modelList");
						// The argument positions shift here. The outer brandCode becomes the
						// model's brand, the group's "brandCode" becomes the model's brandCode,
						// and the group's "brandTypeCode" becomes both the model's brandTypeCode
						// and the map's brandTypeCode.
						String brandTypeCode = StringUtil.nullToEmpty(listMap.get("brandCode"));
						String brandType = StringUtil.nullToEmpty(listMap.get("brandType"));
						String brandTypeEn = StringUtil.nullToEmpty(listMap.get("brandTypeCode"));
	
						if(carModelMaps != null) {
							for(Map<String, String> carModelMap : carModelMaps) {
								CarModel carModel = parseCarModel(brandCode, brandLogoUrl, brandTypeCode, brandType, brandTypeEn, carModelMap);
								modelList.add(carModel);
							}
						}
						// key 按字母顺序排序
						Map<String, Object> submitMap = new TreeMap<String, Object>();
						// A TreeMap keeps the keys in alphabetical order: brandType,
						// brandTypeCode, then modelList.
						submitMap.put("brandType", brandType);
						submitMap.put("brandTypeCode", brandTypeEn);
						submitMap.put("modelList", modelList);
						ret.add(submitMap);
	
						// Collects every group's models in order so that one flat list can replace
						// the brand's cache.
						allModelList.addAll(modelList);
					}
				}
	
				if(cacheInLocal) {
					// The brand's cache is replaced even when carModels is missing, in which case
					// it becomes an empty list.
					CarModelSelectManager.resetCarBrandModels(brandCode, allModelList);
				}
	
				return ret;
			} else {
				// When updateFlag is not "1", the result is the cached models for this brand,
				// regrouped by the manager.
				return CarModelSelectManager.getCarModelsByBrandGrouped(brandCode);
			}

		} catch (Exception e) {
			throw new NormalException("An error occur when get data from base response in queryModelList", e);
		}
	}

	// 车型有很多，而我们需要以下几个属性： brandCode, model, brandType, modelCode
	@SuppressWarnings("unchecked")
	public static CarModel parseCarModel(String brand, String logoUrl, String brandCode, String brandType, String brandTypeCode, Map<String, String> carModelMap) {
		if(carModelMap == null || carModelMap.size() == 0) {
			return CarModelSelectManager.genOtherCarModel();
		}

		String modelId = "",
			model = "",
			modelCode = "",
			productID = "",
			imgUrl = "",
			updateTime = "",
			field1 = "";
		// 品牌有可能已经在上一级构建时被赋值，因此要判断
		if(TextUtils.isEmpty(brand) && carModelMap.containsKey("brand")) {
			// A key present with a null value leaves the field null here. The null checks before
			// the setters below turn these brand fields back into "".
			brand = carModelMap.get("brand");
		}
		if(TextUtils.isEmpty(brandCode) && carModelMap.containsKey("brandCode")) {
			brandCode = carModelMap.get("brandCode");
		}
		if(TextUtils.isEmpty(brandType) && carModelMap.containsKey("brandType")) {
			brandType = carModelMap.get("brandType");
		}
		if(TextUtils.isEmpty(brandTypeCode) && carModelMap.containsKey("brandTypeCode")) {
			brandTypeCode = carModelMap.get("brandTypeCode");
		}
		if(carModelMap.containsKey("modelId"))
			modelId = carModelMap.get("modelId");
		if(carModelMap.containsKey("model"))
			model = carModelMap.get("model");
		if(carModelMap.containsKey("modelCode"))
			modelCode = carModelMap.get("modelCode");
		if(carModelMap.containsKey("productID"))
			productID = carModelMap.get("productID");
		if(carModelMap.containsKey("imgUrl"))
			imgUrl = carModelMap.get("imgUrl");
		if(carModelMap.containsKey("updateTime"))
			updateTime = carModelMap.get("updateTime");
		if(carModelMap.containsKey("field1"))
			field1 = carModelMap.get("field1");

		// 优先取传入的，没有再从数据或本地品牌中获取
		if(TextUtils.isEmpty(logoUrl)) {
			if(carModelMap.containsKey("logoUrl")) {
				logoUrl = carModelMap.get("logoUrl");
			}
			if(TextUtils.isEmpty(logoUrl)) {
				CarBrand cb = CarModelSelectManager.getCarBrand(brand);
				if (cb != null) {
					logoUrl = cb.getLogoUrl();
				}
			}
		}

		CarModel carModel = new CarModel();

		carModel.setModelId(modelId);
		carModel.setBrand(null == brand ? "":brand);
		carModel.setBrandCode(null == brandCode ? "":brandCode);
		carModel.setBrandType(null == brandType ? "":brandType);
		carModel.setBrandTypeCode(null == brandTypeCode ? "":brandTypeCode);
		carModel.setModel(model);
		carModel.setModelCode(modelCode);
		carModel.setProductID(productID);
		carModel.setImgUrl(imgUrl);
		carModel.setTimeStampServer(updateTime);
		// 本地时间戳在拉取到数据时更新为当前时间
		carModel.setTimeStampLocal(DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_LONG));
		carModel.setField1(field1);
		carModel.setLogoUrl(logoUrl);

		// 品牌名拼音(全拼+首字母拼音)需要独立字段完成检索功能,加以区分
		carModel.setFullModel(model, brandType);

		return carModel;
	}
}
