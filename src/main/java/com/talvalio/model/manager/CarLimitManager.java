package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtil;
import com.talvalio.database.dao.CarLimitDao;
import com.talvalio.model.CarLimitComment;
import com.talvalio.model.CarLimitContent;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限行信息缓存: 每辆车一行 CarLimit (城市, 车牌, 查询日期, 逐日限行标记, 限行说明).
 * 逐日结果以 yyyy-MM-dd 为键, 值 "1" 表示当天限行.
 */
public class CarLimitManager {

    private static final String TAG = "CarLimitManager";

    public static CarLimit getLimtByCarNumber(String carNumber) {
        return CarLimitDao.getLimtByCarNumber(carNumber);
    }

    /**
     * 一辆车自查询日起逐日的限行情况, 没有记录时为空 map
     */
    public static Map<String, String> getDaliyLimits(String carNumber) {
        Map<String, String> result = new HashMap<>();
        CarLimit carLimit = getLimtByCarNumber(carNumber);
        if (carLimit == null) {
            return result;
        }
        Date queryDate = DateUtil.parse(carLimit.getQueryDate(), DateUtil.FORMAT_SHORT);
        String[] flags = splitFlags(carLimit.getLimitResult());
        if (queryDate == null || flags.length == 0) {
            return result;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(queryDate);
        for (int i = 0; i < flags.length; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            result.put(DateUtil.format(day.getTime(), DateUtil.FORMAT_SHORT), "1".equals(flags[i]) ? "1" : "0");
        }
        return result;
    }

    /**
     * 结果中每辆车的逐日限行情况, 以车牌为键; result 为空时返回空 map
     */
    public static Map<String, Map<String, String>> getDaliyLimts(CarLimitResult result) {
        Map<String, Map<String, String>> limits = new HashMap<>();
        if (result != null && result.limitContent != null) {
            for (CarLimitContent content : result.limitContent) {
                limits.put(content.carNumber, getDaliyLimits(content.carNumber));
            }
        }
        return limits;
    }

    /**
     * 本地缓存的城市限行结果; 没有缓存时各列表为空
     */
    public static CarLimitResult getLimtByCity(String cityName) {
        CarLimitResult result = new CarLimitResult();
        result.cityName = cityName;
        result.limitContent = new ArrayList<>();
        result.limitComment = new ArrayList<>();
        List<CarLimit> records = CarLimitDao.getLimtByCityAndQueryDate(cityName);
        if (records == null) {
            return result;
        }
        for (CarLimit record : records) {
            CarLimitContent content = new CarLimitContent();
            content.carNumber = record.getCarNumber();
            content.limitTail = record.getLimitResult();
            result.limitContent.add(content);
        }
        if (records.size() > 0) {
            for (Map<String, String> map : records.get(0).getLimitComment()) {
                CarLimitComment comment = new CarLimitComment();
                comment.title = map.get(CarLimitComment.KEY_TITLE);
                comment.content = map.get(CarLimitComment.KEY_CONTENT);
                result.limitComment.add(comment);
            }
        }
        return result;
    }

    /**
     * 是否需要向服务器查询: 尚无结果, 本城市没有今天查询的缓存, 或有车辆不在结果中
     */
    public static boolean needQuery(String cityName, Date date, Map<String, Map<String, String>> limitMap) {
        if (limitMap == null || limitMap.isEmpty() || TextUtils.isEmpty(cityName)) {
            return true;
        }
        CarLimit carLimit = CarLimitDao.getLimtByCity(cityName);
        if (carLimit == null || !DateUtil.format(date, DateUtil.FORMAT_SHORT).equals(carLimit.getQueryDate())) {
            return true;
        }
        for (Car car : CarManager.getCars()) {
            if (!limitMap.containsKey(car.getCarnumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 以服务器结果替换本地限行缓存, 查询日期为 date (yyyy-MM-dd)
     */
    public static CarLimitResult resetCarLimts(CarLimitResult result, String date) {
        List<CarLimit> records = new ArrayList<>();
        if (result != null && result.limitContent != null) {
            for (CarLimitContent content : result.limitContent) {
                CarLimit record = new CarLimit();
                record.setLimitCity(result.cityName);
                record.setCarNumber(content.carNumber);
                record.setQueryDate(date);
                record.setLimitResult(content.limitTail);
                record.setLimitComment(result.limitComment);
                records.add(record);
            }
        }
        CarLimitDao.resetCarLimit(records);
        return result;
    }

    private static String[] splitFlags(String limitResult) {
        if (TextUtils.isEmpty(limitResult) || "null".equals(limitResult)) {
            return new String[0];
        }
        String trimmed = limitResult.trim();
        if (trimmed.contains(",")) {
            String[] parts = trimmed.split(",");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].trim();
            }
            return parts;
        }
        String[] parts = new String[trimmed.length()];
        for (int i = 0; i < trimmed.length(); i++) {
            parts[i] = String.valueOf(trimmed.charAt(i));
        }
        return parts;
    }
}
