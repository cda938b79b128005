/*
 * Keeps the province and city list that ProvinceManager stores in a Condition, and looks up
 * entries in it. getAndResetLocalizedDataIntoDatabase parses the bundled car_city raw JSON. It
 * orders the result with sortProvinces and stores it, and getProvinces and getCitiesByProvinceId
 * then read that stored list. The lookups take a city or province by id, licence plate prefix,
 * city name or spoken text. Each returns the first match in list order, so the sort order decides
 * which entry wins when several match.
 */
package com.talvalio.common.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.Condition;
import com.talvalio.model.Province;
import com.talvalio.model.entity.City;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.util.MyAppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConditionManager {
    private static final String TAG = ConditionManager.class.getSimpleName();

    /**
     * 对{@link Province#getProvinceName}进行排序
     */
    public static List<Province> sortProvinces(@NonNull List<Province> provinces) {
        // The string array resource gives the target order, one province name per entry.
        ArrayList<String> sortNames_ = new ArrayList<>();
        String[] sortNames = MainApplication.getContext().getResources().getStringArray(R.array.provinces);
        for (String name : sortNames) {
            sortNames_.add(name);
        }

        ArrayList<Province> sortedProvinces = new ArrayList<>();
        // Each resource name takes the first province whose name equals it exactly, and names with
        // no province are skipped. For example, resource [A, B] and provinces [B, C, A] give A, B
        // here, and C is then appended by the next loop.
        for (String name : sortNames_) {
            for (Province province : provinces) {
                if (province.getProvinceName().equals(name)) {
                    sortedProvinces.add(province);
                    break;
                }
            }
        }
        // Provinces not placed by name keep their original relative order after the named ones.
        for (Province province : provinces) {
            if (!sortedProvinces.contains(province)) {
                sortedProvinces.add(province);
            }
        }
        // The caller's list is reordered in place and also returned, so it must be a mutable list.
        provinces.clear();
        provinces.addAll(sortedProvinces);

        return provinces;
    }

    public static @NonNull List<Province> getProvinces() {
        List<Province> list = ProvinceManager.getCondition().getProvinces();
        // Gives callers an empty list instead of null when no provinces are stored.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 通过 Province id 获取该Province下的所有City
     */
    public static ArrayList<City> getCitiesByProvinceId(String provinceId) {
        ArrayList<City> cities = new ArrayList<>();
        // Only the first province with an equal id contributes cities. An unknown id yields an
        // empty list.
        List<Province> list = ProvinceManager.getCondition().getProvinces();
        for (Province province : list) {
            if (province.getProvinceID().equals(provinceId)) {
                cities.addAll(province.getCities());
                break;
            }
        }
        return cities;
    }

    /**
     * 通过车牌的Prefix，从List中获取相应的{@link City}对象
     */
    public static @Nullable City getCityByCarNumberPrefix(@Nullable List<Province> list, String carNumberPrefix) {
        if (list == null) {
            return null;
        }
        // 单字符前缀只与车牌首字比较
        for (Province province : list) {
            // Cities are scanned in province order and the first hit returns. A single-character
            // prefix such as "X" matches any argument starting with "X", such as "XA123". A longer
            // prefix must equal the whole argument.
            for (City c : province.getCities()) {
                if (c.getCarNumberPrefix().length() == 1) {
                    // The argument must hold at least one character, because its first character
                    // is taken here.
                    if (c.getCarNumberPrefix().equals(carNumberPrefix.substring(0, 1))) {
                        return c;
                    }
                } else {
                    if (c.getCarNumberPrefix().equals(carNumberPrefix)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据给定的文字，选出省份下的城市
     */
    public static City choosedCityByChat(Province province, String voiceCmd) {
        try {
            List<City> cities = province.getCities();
            // The first city that either has a single-character prefix or has a longer prefix
            // containing voiceCmd is returned. A single-character city therefore ends the search
            // even when a later city would match the text.
            for (City city : cities) {
                if (city.getCarNumberPrefix().length() != 1 && city.getCarNumberPrefix().contains(voiceCmd)) {
                    return city;
                }
                if (city.getCarNumberPrefix().length() == 1) {
                    return city;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null province or city list, is logged and the
            // method returns null.
            LogUtils.e("", e);
        }
        return null;
    }

    /**
     * 根据城市名称，选出所属的省份
     */
    public static Province choosedProvinceByCityName(List<Province> provinces, String voiceCmd) {
        // Empty or null text returns null at once. Otherwise the text is matched as a substring of
        // the city name, and the first province holding such a city is returned.
        if (!TextUtils.isEmpty(voiceCmd)) {
            try {
                for (Province province : provinces) {
                    List<City> cities = province.getCities();
                    for (City city : cities) {
                        if (city.getCityName().contains(voiceCmd)) {
                            return province;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        }
        return null;
    }

    /**
     * 根据前缀字符，选出省份
     */
    public static Province choosedProvinceByPrefix(List<Province> provinces, char prefix) {
        try {
            for (Province province : provinces) {
                // The char becomes a one-character string. A province prefix may hold several
                // characters, and a match on any one of them selects the province.
                if (province.getProvincePrefix().contains("" + prefix)) {
                    return province;
                }
            }
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return null;
    }

    /**
     * 读取本地 car_city 至数据库
     */
    public static List<Province> getAndResetLocalizedDataIntoDatabase() {
        // The raw bytes are decoded with the platform default charset.
        String json = new String(MyAppUtils.readRaw(MainApplication.getContext(), R.raw.car_city));
        List<Province> list = AppUtils.genGson().fromJson(json, new TypeToken<List<Province>>(){}.getType());
        // When parsing yields null, the stored Condition is left as it was and an empty list is
        // returned.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list = ConditionManager.sortProvinces(list);
            // Stores the sorted list, so later getProvinces and getCitiesByProvinceId calls see
            // this order.
            ProvinceManager.resetCondiction(new Condition(list));
        }
        return list;
    }
}
