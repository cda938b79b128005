/*
 * Static helpers that read and write province and city rows through the ProvinceDao and CityDao
 * singletons, logging SQLException and returning a fallback value instead of throwing. Deletion,
 * the full load in getCondition and the bulk reload in resetCondiction each run as a Callable
 * passed to excuteInTransaction. getCondition attaches each province's cities before wrapping the
 * list in a Condition. resetCondiction empties the province table, reinserts the new provinces and
 * replaces cities matched by car-number prefix. resetOnTableDroped only blanks a shared-preference
 * timestamp.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.database.dao.CityDao;
import com.talvalio.database.dao.ProvinceDao;
import com.talvalio.model.Condition;
import com.talvalio.model.Province;
import com.talvalio.model.entity.City;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ProvinceManager {

    private static final String TAG = "ProvinceManager";

    /**
     * 根据provinceId获取Province bean
     *
     * @return 如果获取到了provinceId对应的province数据就返回，
     * 如果没有获取到就返回一个没有任何属性值的对象
     */
    public static Province getProvinceByProvinceId(String provinceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("province_id", provinceId);
        Province province = null;
        try {
            // Matches on the province_id column; if several rows match, only the first one
            // returned is used.
            List<Province> provinceList = ProvinceDao.getInstance().queryByKeyFieldValues(map, Province.class);
            if (provinceList != null && provinceList.size() > 0) {
                province = provinceList.get(0);
            }

        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when getProvinceByProvinceId by ormlite", e);
        }
        // Never returns null: when no row is found or the query throws, callers get an empty
        // Province and must check its fields instead.
        return province == null ? new Province() : province;
    }

    /**
     * 根据provinceId来删除省份数据
     *
     * @return 返回0：没有发生异常并且没有删除数据
     * 返回大于0的值：没有发生异常并且删除了数据
     * 返回-1：发生了异常没有删除任何数据
     */
    public static int deleteProvinceByProvinceId(final String provinceId) {
        int result = -1;
        try {
            // The lookup and the delete run in the same transaction; if it throws SQLException,
            // result keeps its initial -1.
            result = ProvinceDao.getInstance().excuteInTransaction(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    Province provinceByprovinceId = getProvinceByProvinceId(provinceId);
                    // The lookup never yields null, so delete always receives an object, which may
                    // be the empty placeholder when no row matched.
                    return ProvinceDao.getInstance().delete(provinceByprovinceId);
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when deleteProvinceByProvinceId by ormlite", e);
        }
        return result;
    }

    /**
     * 在province这个表中插入一条新数据
     *
     * @return 插入的结果，如果发生异常，返回-1
     */
    public static int addProvince(Province province) {
        int result = -1;
        try {
            result = ProvinceDao.getInstance().add(province);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when addProvince by ormlite", e);
        }
        return result;
    }

    /**
     * 获取封装条件
     *
     * @return 封装条件对象
     */
    public static Condition getCondition() {
        try {
            List<Province> provinces = ProvinceDao.getInstance().excuteInTransaction(new Callable<List<Province>>() {
                @Override
                public List<Province> call() throws Exception {
                    // Runs one CityDao query per province, so the cost grows with the number of
                    // provinces.
                    List<Province> provinceList = ProvinceDao.getInstance().queryAllRecords(Province.class);
                    for (Province province : provinceList) {
                        String provinceID = province.getProvinceID();
                        Map<String, Object> map = new HashMap<>();
                        map.put("province_id", provinceID);
                        Collection<City> cities = CityDao.getInstance().queryByKeyFieldValues(map, City.class);
                        province.setCities(cities);
                    }
                    return provinceList;
                }
            });
            // Guards the Condition against a null list from the transaction.
            if (provinces == null) {
                provinces = new ArrayList<>();
            }
            return new Condition(provinces);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when get all provinces in getCondition() by ormlite", e);
        }
        // Reached only after an exception, giving callers an empty Condition rather than null.
        return new Condition(new ArrayList<Province>());
    }

    /**
     * 清空数据库中的省市数据后，把新拉取的导入数据库中，在事务中处理
     * @param condition 最新获取的数据
     * @return true：成功 false：失败
     */
    public static boolean resetCondiction(Condition condition) {
        final List<Province> newProvinces = condition.getProvinces();
        boolean result = false;
        // With a null province list nothing is touched and false is returned.
        if (newProvinces != null) {
            try {
                result = ProvinceDao.getInstance().excuteInTransaction(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Only the province table is cleared; city rows are removed selectively
                        // below, by prefix.
                        ProvinceDao.getInstance().clearTable(Province.class);
                        //手动插入省份和城市
                        ProvinceDao.getInstance().addRecordsIntoTable(newProvinces);
                        for (Province province : newProvinces) {
                            Collection<City> cities = province.getCities();
                            //插入城市之前，首先删除掉车牌前缀相同的城市
                            QueryBuilder builder = CityDao.getInstance().queryBuilder(City.class);
                            // Prefix match: for a province prefix "AB", cities whose
                            // car_number_prefix is "AB" or "ABC" are both deleted before the new
                            // cities are inserted.
                            builder.where().like("car_number_prefix", province.getProvincePrefix() + "%");
                            List<City> hadCities = builder.query();
                            if (hadCities != null && hadCities.size() > 0) {
                                CityDao.getInstance().delete(hadCities, City.class);
                            }
                            if (cities != null) {
                                for (City city : cities) {
                                    // Each city is linked to its province object and id before
                                    // insert, so the stored rows carry the province_id that
                                    // getCondition later queries by.
                                    city.setProvince(province);
                                    city.setProvinceId(province.getProvinceID());
                                    CityDao.getInstance().add(city);
                                }
                            }

                        }
                        // Reached only if every clear, delete and insert above completed without
                        // throwing.
                        return true;

                    }
                });
            } catch (SQLException e) {
                LogUtils.e(TAG, "A Exception occur when resetTable by ormlite", e);
            } catch (Exception e) {
                LogUtils.e(TAG, "A Exception occur when resetTable by ormlite", e);
            }

        }
        return result;
    }

    /**
     * 当数据库中的表被删除时，把保存在sharepreference中的省市数据更新的时间清空
     */
    public static void resetOnTableDroped() {
        // Blanks the stored province/city update time under this key, so anything comparing
        // against it sees an empty value.
        SPManager.set("addCarPrinceUpdateTime", "");
    }
}
