package com.talvalio.common.manager;

import android.content.Context;

import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.NetWorkUtils.ConnectedType;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.Utils;

/**
 * 网络状态：在线检查（离线时提示）和给 H5 的网络类型。
 */
public class NetWorkManager {

    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    /**
     * 有网络时返回 true；没有网络时提示并返回 false。
     */
    public static boolean ifOutlineThenToast() {
        Context context = MainApplication.getContext();
        if (Utils.NetworkUtils.isOnline(context)) {
            return true;
        }
        ToastUtil.toastShort(context, R.string.network_unavailable);
        return false;
    }

    /**
     * 当前网络类型 (NetWorkUtils)：none、wifi（以太网同）、2g、3g、4g、5g，其他连接为 unknown。
     */
    public static String getNetworkType(Context context) {
        ConnectedType type = NetWorkUtils.updateConnectedType(context);
        return type == ConnectedType.MOBILE || type == ConnectedType.OTHER ? NETWORK_TYPE_UNKNOWN : type.toString();
    }
}
