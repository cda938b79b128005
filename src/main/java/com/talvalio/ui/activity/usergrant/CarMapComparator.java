/*
 * Sorts a mix of Maps and Lists whose first element is a Map, using each entry's "update_time"
 * value. Lists sort before Maps. Within the same kind, entries with a non-empty time sort before
 * empty ones, and times sort from largest to smallest by plain string comparison.
 */
package com.talvalio.ui.activity.usergrant;

import android.text.TextUtils;

import com.talvalio.util.CommonUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 车辆信息比较器
 * List 排在 Map 前面，其余按 update_time 字段从新到旧排列
 */
public class CarMapComparator implements Comparator<Object> {
    @Override
    public int compare(Object left, Object right) { //左边和右边比较
        String leftTime = "";
        @SuppressWarnings("unchecked")
        List<Object> mapListLeft = null;
        // For a List, the time is read from its first element, cast to a Map.
        if (left instanceof List) { //如果左边是List
            // A List against a Map is decided before any time is read.
            if (right instanceof Map) { // List排在Map前面
                return -1;
            }
            mapListLeft = (List<Object>) left;
            @SuppressWarnings("unchecked")
            Map<String, Object> mapLeft = (Map<String, Object>) mapListLeft.get(0); //取左list第一个元素，并强转为map类型
            leftTime = CommonUtils.nullToEmpty(mapLeft.get("update_time")); // 获取左的更新时间
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> mapLeft = (Map<String, Object>) left;
            leftTime = CommonUtils.nullToEmpty(mapLeft.get("update_time"));// 获取左的更新时间
        }
        String rightTime = "";
        @SuppressWarnings("unchecked")
        List<Object> mapListRight = null;
        if (right instanceof List) { //当右边是List
            if (left instanceof Map) { // List排在Map前面
                return 1;
            }
            mapListRight = (List<Object>) right; //取出list形式右边元素
            @SuppressWarnings("unchecked")
            Map<String, Object> mapRight = (Map<String, Object>) mapListRight.get(0); //取list右边的第一个元素转为map类型
            rightTime = CommonUtils.nullToEmpty(mapRight.get("update_time")); // 获取右边的更新时间
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> mapRight = (Map<String, Object>) right;
            rightTime = CommonUtils.nullToEmpty(mapRight.get("update_time"));// 获取右边的更新时间
        }
        // A missing or empty time (nullToEmpty turns null into empty) sorts after any present
        // time. Two empty times fall through to compareTo and compare equal.
        if (TextUtils.isEmpty(leftTime) && !TextUtils.isEmpty(rightTime)) { //如果左边没有更新时间，且右边有时间
            return 1; // 左边排后面
        } else if (!TextUtils.isEmpty(leftTime) && TextUtils.isEmpty(rightTime)) { //如果左边有更新时间，且右边没有时间
            return -1; // 右边排后面
        } else {
            // Reversed arguments give descending order. For example, left "10" and right "09":
            // "09".compareTo("10") is negative, so left comes first. This matches numeric order
            // only when the strings have equal width.
            return rightTime.compareTo(leftTime); // 时间大的排前面 该函数的作用是比较两个字符串的字典顺序
        }
    }
}
