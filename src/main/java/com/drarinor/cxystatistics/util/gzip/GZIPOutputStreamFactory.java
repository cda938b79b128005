/*
 * Builds a GZIPOutputStream over the stream given at construction, choosing the constructor by the
 * device's SDK level.
 */
package com.drarinor.cxystatistics.util.gzip;

import android.annotation.SuppressLint;

import com.drarinor.cxystatistics.util.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPOutputStreamFactory {
    OutputStream os;

    GZIPOutputStreamFactory(OutputStream os) {
        this.os = os;
    }

    @SuppressLint("NewApi")
    public GZIPOutputStream produce() throws IOException {
        int sdk = AppUtils.getAndroidSDKVersion();
        // The constructor with the flush flag exists from API 19 on, and false matches the
        // one-argument form; the lint suppression covers this runtime check.
        if (sdk < 19) {
            return new GZIPOutputStream(os);
        }
        return new GZIPOutputStream(os, false);
    }

}
