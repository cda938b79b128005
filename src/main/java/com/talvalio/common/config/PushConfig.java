/*
 * Reads the push SDK version string from a resource each time it is asked for.
 */
package com.talvalio.common.config;

import com.talvalio.MainApplication;
import com.talvalio.R;

public class PushConfig {

    /**
     * 获取小米推送的版本
     * @return
     */
    public static String getXiaoMiPushVersion(){
        return MainApplication.getStringById(R.string.xiaomi_push_version);
    }
}
