package com.drarinor.cxystatistics.network;

import java.io.Closeable;
import java.io.IOException;

/**
 * 网络资源工具
 */
public class HttpUtils {

    /**
     * 关闭流，null忽略，异常只记录
     */
    public static void closeHttpResourse(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
