// Stand-in for Meituan Walle's WalleChannelReader: reads no APK, so no channel is ever found; the caller's
// default is returned (null when it gave none), as Walle does for an APK without a channel written.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
