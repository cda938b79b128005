package com.talvalio.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 城市限行说明的一段 (car.queryCarLimitInfo 的 limitContent 项).
 */
public class CarLimitComment implements Serializable {

    private static final long serialVersionUID = 6402127955118430927L;

    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";

    public String title;
    public String content;

    /**
     * 以 "title" / "content" 为键的 map, 用于存库和列表显示
     */
    public Map<String, String> getMapInfo() {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_TITLE, title);
        map.put(KEY_CONTENT, content);
        return map;
    }
}
