/*
 * Supplies two car-count caps, each parsed from a string resource on every call; a non-numeric
 * resource makes Integer.parseInt throw.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class CarCountConfig {

    /**
     * 车辆最大个数
     * @return
     */
    public static int getMaxCarCount(){
        return Integer.parseInt(MainApplication.getStringById(R.string.max_car_count));
    }

    /**
     * 查驾驶分可查车辆最大个数
     * @return
     */
    public static int getMaxQueryScoreCount(){
        return Integer.parseInt(MainApplication.getStringById(R.string.max_score_count));
    }
}
