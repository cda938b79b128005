/*
 * Reports whether exception logging is enabled; it is hard-wired to return false.
 */
package com.talvalio.common.config;

public class LogConfig {

    /**
     * 是否会输出Log异常信息
     * @return
     */
    public static boolean isEnable(){
        return false;
    }
}
