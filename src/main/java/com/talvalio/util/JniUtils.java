/*
 * Sets up the uninstall listener off the main thread through an AsyncTask. A stored SPManager flag
 * skips all work when it is set. Otherwise, only on 32-bit ARM devices, the task sets the flag,
 * starts AppUninstallUtil's native listener and clears the flag once setListen returns, so the
 * flag stays set only if that call never comes back and later launches then skip it.
 */
package com.talvalio.util;

import android.os.AsyncTask;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;

public class JniUtils {

    public final static String TAG = "JniUtils";

    public void startAppListener() {
        new ListenTask().execute();
    }

    public class ListenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean isInstall = SPManager.getAppUninstall();
            LogUtils.e(TAG, "isInstall=" + isInstall);
            if(isInstall) return null;
            String bitType = PhoneType.getArchBitType(MainApplication.getContext());
            PhoneType.CPUType armType = PhoneType.getCPUType();
            LogUtils.e(TAG, "bitType=" + bitType +"   armType=" + armType);
            LogUtils.e(TAG, "installPath=" + MainApplication.getContext().getFilesDir().getAbsolutePath());
            // 仅在 32 位 arm 设备上启动卸载监听
            if("32".equals(bitType) && PhoneType.CPUType.arm== armType) {
                // Set before the native call so that an interrupted run leaves the flag set for
                // the next launch's check.
                SPManager.storeAppUninstall(true);
                AppUninstallUtil appUninstallUtil =  new AppUninstallUtil();
                appUninstallUtil.setListen();
                SPManager.storeAppUninstall(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
