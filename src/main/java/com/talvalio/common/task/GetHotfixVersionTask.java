/*
 * Checks the server for an AndFix hot-fix patch. When the reply names a file ending in "apatch",
 * it downloads the patch into the app's files directory and hands it to PatchManager. The last
 * reply is kept as JSON through SPManager under "hotfixVersionJson". A download happens when
 * nothing was stored before, or when the stored patch file is missing or its version string
 * differs. getAndSaveHotfixFile fetches the bytes and writes them through
 * saveApatchFileToContextFilesDir, and it installs them only when the write succeeded and the
 * version is marked VALID.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.drarinor.applib.utils.AppUtils;
import com.talvalio.util.IOUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.HotfixVersionNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.HotfixVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import com.talvalio.util.protocol.ProtocolUtil;

public class GetHotfixVersionTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "GetHotfixVersionTask";

    @Override
    protected Void doInBackground(Void... params) {

        LogUtils.i("AsyncTask", this.getClass().getSimpleName() + this.toString());
        BaseResponse baseResponse = HotfixVersionNetManager.getHotfixVersion();

        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            HotfixVersion hotfixVersion = HotfixVersionNetManager.parseBaseResponse(baseResponse);
            String downLoadUrl = hotfixVersion.getDownLoadUrl();
            String apatchName = hotfixVersion.getApatchName();

            // Both the URL and the name must be present and the name must end in "apatch";
            // otherwise nothing is stored or downloaded.
            if (!TextUtils.isEmpty(downLoadUrl) && !TextUtils.isEmpty(apatchName) && apatchName.endsWith("apatch")) {
                String versionString = hotfixVersion.getApatchVersion();
                if (!TextUtils.isEmpty(versionString)) {
                    LogUtils.i(TAG, hotfixVersion.getDownLoadUrl());

                    String oldVersionJson = SPManager.get("hotfixVersionJson", "");
                    Gson gson = AppUtils.genGson();
                    String hotfixVersionJson = gson.toJson(hotfixVersion);
                    // The new reply is saved before any download, so the next run compares against
                    // it. A failed download is then retried only if the file it names is absent.
                    SPManager.set("hotfixVersionJson", hotfixVersionJson);

                    if (!TextUtils.isEmpty(oldVersionJson)) {
                        HotfixVersion oldVersion = gson.fromJson(oldVersionJson, HotfixVersion.class);

                        // If the stored JSON parses to null, nothing is downloaded on this run.
                        if (oldVersion != null) {
                            String oldApatchFilePath = MainApplication.getContext().getFilesDir() + File.separator + oldVersion.getApatchName();
                            File oldApatchFile = new File(oldApatchFilePath);
                            // Example: stored version "3" and reply "4" downloads. Stored and
                            // reply both "4" with the file present skips the download.
                            if (!oldApatchFile.exists() || !hotfixVersion.getApatchVersion().equals(oldVersion.getApatchVersion())) {
                                getAndSaveHotfixFile(hotfixVersion, downLoadUrl);
                            }
                        }
                    } else {
                        getAndSaveHotfixFile(hotfixVersion, downLoadUrl);
                    }
                }
            }
        }
        return null;
    }


    private void getAndSaveHotfixFile(HotfixVersion hotfixVersion, String downLoadUrl) {
        String versionString = hotfixVersion.getApatchVersion();
        String apatchName = hotfixVersion.getApatchName();
        // This is the path that saveApatchFileToContextFilesDir writes to, because both join
        // getFilesDir with the patch name.
        String apatchPath = MainApplication.getContext().getFilesDir() + File.separator + apatchName;
        // A null byte array from the request makes the save return false, so nothing is installed.
        boolean downResult = saveApatchFileToContextFilesDir(apatchName, HttpClientManager.httpGetResourceWithoutEncrypt(downLoadUrl));
        // An invalid version is still downloaded and saved, just not installed.
        boolean isValid = HotfixVersion.Valid.VALID == hotfixVersion.getValid();

        if (downResult && isValid) {
            PatchManager patchManager = new PatchManager(MainApplication.getContext());
            // init, loadPatch and addPatch are called in this order, and init receives the patch
            // version string. A failure in addPatch is only logged.
            patchManager.init(versionString);
            patchManager.loadPatch();
            try {
                patchManager.addPatch(apatchPath);
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        }

    }

    /**
     * 将文件保存到 context filesDir 下
     *
     * @param name    文件名
     * @param content 文件内容
     * @return 是否保存成功
     */
    private boolean saveApatchFileToContextFilesDir(String name, byte[] content) {
        boolean result = false;

        if (!TextUtils.isEmpty(name) && content != null) {

            FileOutputStream fos = null;
            try {
                File file = new File(MainApplication.getContext().getFilesDir(), name);
                // Any earlier file of that name is removed first so the new bytes replace it
                // entirely.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                fos = new FileOutputStream(file);
                fos.write(content);
                // This is reached only after the whole array was written. An IOException from
                // create, open or write leaves it false.
                result = true;
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }

        return result;
    }
}
