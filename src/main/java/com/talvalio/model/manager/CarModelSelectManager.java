/*
 * Wraps the car brand and car model DAOs in static calls that log SQL failures and return fallback
 * values instead of throwing. Add and update calls fall back to -1, list queries to an empty list,
 * and a brand lookup to a new blank CarBrand. A model lookup falls back to the "other" placeholder
 * model, and a table reset to false. Deleting a brand and replacing one brand's models each run
 * inside a DAO transaction. The timestamp helpers scan the stored rows for the latest server
 * timestamp, and getCarModelsByBrandGrouped builds display groups keyed by brand type. The only
 * static field is the log tag.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactsSectionIndexer;
import com.talvalio.database.dao.CarBrandDao;
import com.talvalio.database.dao.CarModelDao;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * 车型选择的数据库管理类
 *
 */
public class CarModelSelectManager {

    private final static String TAG = CarModelSelectManager.class.getSimpleName();

    /**
     * 新增车品牌
     *
     * @return 数据库返回值，异常时为 -1
     */
    public static int addCarBrand(final CarBrand carBrand) {
        // -1 is kept only when add throws SQLException; unchecked exceptions are not caught and
        // reach the caller.
        int result = -1;
        try {
            result = CarBrandDao.getInstance().add(carBrand);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when addCarBrand by ormlite", e);
        }
        return result;
    }

    /**
     * 更新车品牌
     *
     * @return 数据库返回值，异常时为 -1
     */
    public static int updateCarBrand(final CarBrand carBrand) {
        int result = -1;
        try {
            result = CarBrandDao.getInstance().update(carBrand);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when updateCarBrand by ormlite", e);
        }
        return result;
    }

    /**
     * 获取所有的车品牌
     *
     * @return List<CarBrand> 车品牌列表
     */
    public static List<CarBrand> getCarBrands() {
        List<CarBrand> carBrands = null;

        // Unlike most methods here, this catches every Exception, so any query failure ends as an
        // empty list.
        try {
            carBrands = CarBrandDao.getInstance().queryAllRecords(CarBrand.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "A Exception accur when getCarBrands() by ormlite", e);
        }

        // Both a failed query and a null DAO result become an empty list, so callers can iterate
        // without a null check.
        if (carBrands == null) {
            carBrands = new ArrayList<>();
        }

        return carBrands;
    }

    /**
     * 根据车品牌名称获取车品牌对象
     *
     * @return CarBrand 对应的车品牌对象
     */
    public static CarBrand getCarBrand(String brand) {
        CarBrand carBrand = null;
        Map<String, Object> keyFieldMap = new HashMap<>();
        // The match is on the "brand" field, so the name must equal the stored value exactly.
        keyFieldMap.put("brand", brand);
        try {
            List<CarBrand> carBrands = CarBrandDao.getInstance().queryByKeyFieldValues(keyFieldMap, CarBrand.class);
            if (carBrands != null && carBrands.size() > 0) {
                // Only the first row is returned when several brands share the name.
                carBrand = carBrands.get(0);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when getCarBrand(String brand) by ormlite", e);
        }

        // A miss or a failed query yields a new CarBrand rather than null, so callers cannot use
        // null to detect "not found".
        if (carBrand == null) {
            carBrand = new CarBrand();
        }

        return carBrand;
    }

    /**
     * 根据车品牌名称删除车品牌对象
     */
    public static void deleteCarBrand(final String brand) {
        try {
            CarBrandDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // When no brand matches, delete receives the new CarBrand that getCarBrand
                    // builds. getCarBrand logs its own SQLException instead of throwing it, so a
                    // failed lookup does not end the transaction through an exception.
                    CarBrandDao.getInstance().delete(getCarBrand(brand));
                    return null;
                }
            });
        } catch (SQLException e) {
            // Failures are only logged; the method returns nothing, so callers cannot detect them.
            LogUtils.e(TAG, "A Exception accur when deleteCarBrand(String brand) by ormlite", e);
        }
    }

    /**
     * 保存车品牌
     *
     * @param carBrands 指定的车品牌对象
     * @return true 更新成功 false 更新异常
     */
    public static boolean resetCarBrands(List<CarBrand> carBrands) {
        boolean result = false;
        try {
            // true means only that resetTable returned without throwing SQLException.
            CarBrandDao.getInstance().resetTable(CarBrand.class, carBrands);
            result = true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when resetCarBrands by ormlite", e);
        }

        return result;
    }

    /**
     * 新增车型
     */
    public static int addCarModel(final CarModel carModel) {
        int result = -1;
        try {
            // Same contract as addCarBrand: the DAO's return value, or -1 after a logged
            // SQLException.
            result = CarModelDao.getInstance().add(carModel);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when addCarModel by ormlite", e);
        }
        return result;
    }

    /**
     * 更新车型
     */
    public static int updateCarModel(final CarModel carModel) {
        int result = -1;
        try {
            result = CarModelDao.getInstance().update(carModel);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when updateCarModel by ormlite", e);
        }
        return result;
    }

    /**
     * 获取所有的车型
     *
     * @return List<CarModel> 车型列表
     */
    public static List<CarModel> getAllCarModels() {
        List<CarModel> carModels = null;

        // Catches every Exception, like getCarBrands, so any failure ends as an empty list.
        try {
            carModels = CarModelDao.getInstance().queryAllRecords(CarModel.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "A Exception accur when getAllCarModels() by ormlite", e);
        }

        if (carModels == null) {
            carModels = new ArrayList<>();
        }

        return carModels;
    }

    /**
     * 根据品牌获取车型
     *
     * @return List<CarModel> 车型列表
     */
    public static List<CarModel> getCarModelsByBrand(String brand) {
        List<CarModel> carModels = null;

        try {
            Map<String, Object> keyFieldMap = new HashMap<>();
            // Models are selected by an exact match on their "brand" field.
            keyFieldMap.put("brand", brand);
            carModels = CarModelDao.getInstance().queryByKeyFieldValues(keyFieldMap, CarModel.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when getAllCarModelsByBrand() by ormlite", e);
        }

        if (carModels == null) {
            carModels = new ArrayList<>();
        }

        return carModels;
    }

    /**
     * 获取车型
     *
     * @return CarModel
     */
    public static CarModel getCarModelByModelId(String modelId) {
        List<CarModel> carModels = null;
        try {
            Map<String, Object> keyFieldMap = new HashMap<>();
            keyFieldMap.put("modelId", modelId);
            carModels = CarModelDao.getInstance().queryByKeyFieldValues(keyFieldMap, CarModel.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when getCarModelsByModelId() by ormlite", e);
        }

        // The query result is checked outside the try, so both a failed query and an empty result
        // reach the fallback. The result is never null; the fallback is the placeholder from
        // genOtherCarModel, with modelId "-1".
        if (carModels != null && carModels.size() > 0) {
            return carModels.get(0);
        } else {
            return genOtherCarModel();
        }
    }

    /**
     * 根据品牌获取所有的车型，且按照BrandType进行Group
     *
     * @return 分组后的车型列表
     */
    public static List<Map<String, Object>> getCarModelsByBrandGrouped(String brand) {
        // getCarModelsByBrand never returns null, so groupCarModel can iterate without a check.
        List<CarModel> carModels = getCarModelsByBrand(brand);
        return groupCarModel(carModels);
    }

    /**
     * 重置所有的车型
     *
     * @param carModels 车型列表
     * @return true 更新成功 false 更新异常
     */
    public static boolean resetAllCarModels(List<CarModel> carModels) {
        boolean result = false;
        try {
            CarModelDao.getInstance().resetTable(CarModel.class, carModels);
            result = true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when resetCarModels by ormlite", e);
        }

        return result;
    }

    /**
     * 保存某车品牌下所有的车型
     *
     * @param currentBrand 当前的车辆品牌
     * @param carModels    车品牌对应的车型列表
     * @return true 更新成功 false 更新异常
     */
    public static boolean resetCarBrandModels(final String currentBrand, final List<CarModel> carModels) {
        boolean result = false;
        try {
            // The cast works because the callable returns true on success; if excuteInTransaction
            // throws SQLException, result stays false.
            result = (Boolean) CarModelDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The old models are read directly from the DAO, so a failed read throws and
                    // the transaction adds nothing.
                    Map<String, Object> keyFieldMap = new HashMap<>();
                    keyFieldMap.put("brand", currentBrand);
                    List<CarModel> oldCarModels = CarModelDao.getInstance().queryByKeyFieldValues(keyFieldMap, CarModel.class);
                    if (oldCarModels != null) {
                        // Old rows are deleted one by one inside the same excuteInTransaction call
                        // as the insert below.
                        for (CarModel carModel : oldCarModels) {
                            CarModelDao.getInstance().delete(carModel);
                        }
                    }
                    // carModels is added as given, without checking that each model's brand equals
                    // currentBrand.
                    CarModelDao.getInstance().addRecordsIntoTable(carModels);

                    return true;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when resetCarBrandModels by ormlite", e);
        }

        return result;
    }

    /**
     * 产生其他的车品牌
     *
     * @return 其他车品牌
     */
    public static CarBrand genOtherCarBrand() {
        // Builds a placeholder brand with brandId "-1" and the name "其他". It sets both sortLetter
        // and fullBrand to ContactsSectionIndexer.OTHER.
        CarBrand carBrand = new CarBrand();
        carBrand.setBrandId("-1");
        carBrand.setBrand("其他");
        carBrand.setSortLetter(ContactsSectionIndexer.OTHER);
        carBrand.setLogoUrl("");
        carBrand.setHot(false);
        carBrand.setFullBrand(ContactsSectionIndexer.OTHER);
        return carBrand;
    }

    /**
     * 产生其他的车型
     *
     * @return 其他车型
     */
    public static CarModel genOtherCarModel() {
        // This is the same placeholder that getCarModelByModelId returns when no model matches.
        CarModel carModel = new CarModel();
        carModel.setModelId("-1");
        carModel.setBrand("其他");
        carModel.setFullModel("其他", "");
        return carModel;
    }

    /**
     * 获取服务器最大更新时间戳
     */
    public static String getBrandMaxTimeStampServerStr() {
        // The scan starts from a fixed floor date, so with no usable rows the floor itself is
        // formatted and returned.
        Date maxTimeStamp = DateUtil.parse("1700-01-01 00:00:00", DateUtil.FORMAT_LONG);
        List<CarBrand> carBrands = CarModelSelectManager.getCarBrands();
        for (CarBrand carBrand : carBrands) {
            String strTimeStampServer = carBrand.getTimeStampServer();
            // Empty or null strings are skipped before parsing.
            if (TextUtils.isEmpty(strTimeStampServer)) {
                continue;
            }
            Date timeStampServer = DateUtil.parse(strTimeStampServer, DateUtil.FORMAT_LONG);
            // A null parse result is skipped. Only a strictly later timestamp replaces the
            // maximum. For example, rows stamped A, C and B with C latest give C; with two equal
            // latest stamps, the first one stays.
            if (timeStampServer != null && !TextUtils.isEmpty(timeStampServer.toString()) && timeStampServer
                    .after(maxTimeStamp)) {
                maxTimeStamp = timeStampServer;
            }
        }
        // The maximum is formatted with the same FORMAT_LONG pattern used for parsing above.
        return DateUtil.format(maxTimeStamp, DateUtil.FORMAT_LONG);
    }

    /**
     * 获取服务器最大更新时间戳
     */
    public static String getModelMaxTimeStampServerStr(String currentBrand) {
        // Works like getBrandMaxTimeStampServerStr but scans only currentBrand's models; an
        // unknown brand gives an empty list and therefore returns the floor date.
        Date maxTimeStamp = DateUtil.parse("1700-01-01 00:00:00", DateUtil.FORMAT_LONG);
        List<CarModel> carModelList = CarModelSelectManager.getCarModelsByBrand(currentBrand);
        for (CarModel carModel : carModelList) {
            String strTimeStampServer = carModel.getTimeStampServer();
            if (TextUtils.isEmpty(strTimeStampServer)) {
                continue;
            }
            Date timeStampServer = DateUtil.parse(strTimeStampServer, DateUtil.FORMAT_LONG);
            if (timeStampServer != null && !TextUtils.isEmpty(timeStampServer.toString()) && timeStampServer
                    .after(maxTimeStamp)) {
                maxTimeStamp = timeStampServer;
            }
        }
        return DateUtil.format(maxTimeStamp, DateUtil.FORMAT_LONG);
    }

    /**
     * 通过车型获取分组后的结果
     */
    private static List<Map<String, Object>> groupCarModel(List<CarModel> carModelArray) {
        // Each group is a map with "brandType" holding the group name and "modelList" holding its
        // models. Groups appear in the order their name first occurs in the input.
        List<Map<String, Object>> carModelGroup = new ArrayList<>();

        //所有的车型分组名称
        List<String> brandTypeList = new ArrayList<>();
        for (CarModel carModel : carModelArray) {
            String brandType = carModel.getBrandType();
            // A model with an empty brandType is grouped under its brand instead. For example,
            // brandTypes [A, "", B, A], where the empty one has brand X, give groups A (2 models),
            // X (1) and B (1).
            if (TextUtils.isEmpty(brandType)) {
                brandType = carModel.getBrand();
            }
            // contains is a linear scan, and the loop below rescans every model for each group, so
            // the cost grows with models times groups.
            if (!brandTypeList.contains(brandType)) {
                brandTypeList.add(brandType);
            }
        }
        for (String brandType : brandTypeList) {
            // A TreeMap keeps the two keys in sorted order, so "brandType" comes before
            // "modelList" when iterated.
            Map<String, Object> groupItem = new TreeMap<>();
            groupItem.put("brandType", brandType);

            List<CarModel> sameBrandTypeCarModelList = new ArrayList<>();
            for (CarModel carModel : carModelArray) {
                String type = carModel.getBrandType();
                // The fallback to brand must match the one in the first loop, or models would fall
                // outside every group.
                if (TextUtils.isEmpty(type)) {
                    type = carModel.getBrand();
                }
                // Compares case-sensitively, like the distinct-name check above.
                if (brandType.equals(type)) {
                    sameBrandTypeCarModelList.add(carModel);
                }
            }

            groupItem.put("modelList", sameBrandTypeCarModelList);
            carModelGroup.add(groupItem);
        }

        return carModelGroup;
    }
}
