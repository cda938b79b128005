/*
 * Wraps the stream given to the constructor in a GZIPOutputStream, choosing the constructor by the
 * running SDK level.
 */
package com.drarinor.applib.utils.zip;

import android.annotation.SuppressLint;

import com.drarinor.applib.utils.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * @类描述 根据系统版本创建GZIPOutputStream：
 * api<19时，直接new GZIPOutputStream(os)，
 * 否则用构造方法new GZIPOutputStream(os, false)
 * =========================================================*/
public class GZIPOutputStreamFactory {

    OutputStream os;

    GZIPOutputStreamFactory(OutputStream os) {
        this.os = os;
    }

    @SuppressLint("NewApi")
    public GZIPOutputStream produce() throws IOException {
        // The two-argument constructor does not exist below level 19. Both forms leave syncFlush
        // off, so flush() never forces a deflater sync.
        if (AppUtils.getAndroidSDKVersion() < 19) {
            return new GZIPOutputStream(os);
        } else {
            return new GZIPOutputStream(os, false);
        }
    }
}
