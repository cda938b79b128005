/*
 * Reads violation-cache day counts and the score-query switch from string resources, parsing the
 * counts as ints on each call.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class ViolationsCacheConfig {

    /**
     * 违章缓存天数
     *
     * @return
     */
    public static int getCacheDay() {
        return Integer.parseInt(MainApplication.getStringById(R.string.violations_cache_day_cache));
    }

    /**
     * 违章刷新的天数
     *
     * @return
     */
    public static int getRefreshDay() {
        return Integer.parseInt(MainApplication.getStringById(R.string.violations_cache_day_refresh));
    }

    /**
     * 通知中心违章的天数
     *
     * @return
     */
    public static int getNotifyViolationDay() {
        return Integer.parseInt(MainApplication.getStringById(R.string.violations_cache_day_notify_violation_day));
    }

    /**
     * 是否查询扣分
     *
     * @return
     */
    public static boolean isQueryScore() {
        // Only the exact lowercase text "true" enables score queries, so "True" or "1" give false;
        // calling equals on the literal means a null string also yields false.
        return "true".equals(MainApplication.getStringById(R.string.query_scroe_enable));
    }
}
