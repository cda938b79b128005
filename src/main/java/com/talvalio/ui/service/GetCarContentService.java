/*
 * Runs background loads requested through start intents, chosen by the "command" extra: home page
 * UI config, car list, violation outline or base settings. The home page path chains asynchronous
 * tasks through callbacks. The UI config task reports back, and checkZipVersion picks out resource
 * models whose packages are stale or not unpacked. DownLoaderTask fetches each of those into the
 * HTML cache directory, ZipExtractorTask unpacks it into a folder named after the archive, and
 * updateZipVersion records the server version as the local one. The models from
 * AppSettingModelManager are the shared state that decides what gets downloaded again.
 */
package com.talvalio.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.task.DownLoaderTask;
import com.talvalio.common.task.LoadAppSettingTask;
import com.talvalio.common.task.LoadAppUiConfigTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.task.LoadCarsViolationOutlineTask;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.manager.AppSettingModelManager;
import com.talvalio.util.file.FileHander;
import com.talvalio.util.file.extractor.ZipExtractorTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: get home page data (app ui data service)
 * 
 */
public class GetCarContentService extends Service {

    protected static final String TAG = "GetCarContentService";
    /**
     * Set to this service in onCreate and handed to the config and extractor tasks as their
     * Context.
     */
    private Service context;
    /**
     * One flag per started home page data load
     */
    private List<Boolean> workingFlags = new ArrayList<Boolean>();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers reach the service only through startService intents
        // carrying "command" and "event" extras.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

    }

    /**
     * get home page config
     */
    public void exeLoadAppSettingDataTask(String event) {
        LoadAppUiConfigTask task = new LoadAppUiConfigTask(mLoadAppSettingCallback, context, event);
        task.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The "command" extra selects the job; an unknown or missing command is logged and
            // otherwise ignored.
            String info = intent.getStringExtra("command");
            String event = intent.getStringExtra("event");
            LogUtils.d(TAG, "service get info=" + info);
            if ("homePageData".equals(info)) {
                exeLoadAppSettingDataTask(event);
                workingFlags.add(true);
            } else if ("getCarsViolationOutline".equals(info)) {
                String carId = intent.getStringExtra("carId");
                getTotalViolationList(event, carId);
            } else if ("getCarList".equals(info)) {
                getCarList(event);
            } else if ("baseSetting".equals(info)) {
                getBaseSetting();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void getBaseSetting() {
        // The static isLoading flag of the task class stops a second base-settings load from
        // starting while one runs; the request is dropped, not queued.
        if (!LoadAppSettingTask.isLoading) {
            LoadAppSettingTask loadAppSettingTask = new LoadAppSettingTask(null);
            loadAppSettingTask.execute();
        }
    }

    private void getCarList(String event) {
        // Unlike the other commands there is no in-progress check, so each getCarList command
        // starts a new task.
        LoadCarListTask loadCarListTask = new LoadCarListTask();
        loadCarListTask.execute(event);
    }

    /**
     * getTotalViolationList
     *
     * @param event
     */
    private void getTotalViolationList(String event, String carId) {
        // Same guard as getBaseSetting: while an outline load runs, further requests are dropped,
        // even for another carId.
        if (!LoadCarsViolationOutlineTask.isLoading) {
            LoadCarsViolationOutlineTask loadCarsViolationOutlineTask = new LoadCarsViolationOutlineTask();
            loadCarsViolationOutlineTask.execute(event, carId);
        }
    }

    /**
     * Receives the UI config result; only when isLoadAppBase is true does it go on to check the
     * downloadable HTML packages.
     */
    LoadAppUiConfigTask.AsyncCallback mLoadAppSettingCallback = new LoadAppUiConfigTask.AsyncCallback() {

        @Override
        public void callback(boolean isLoadAppBase) {
            checkIfShouldStopService();
            if (isLoadAppBase) {
                checkZipVersion();
            }

        }
    };

    DownLoaderTask.AsyncCallback mDownLoadCallback = new DownLoaderTask.AsyncCallback() {

        @Override
        public void callback(long downFileByte, String fileName) {
            // Extraction starts only for a nonzero byte count and a non-empty name; otherwise the
            // chain ends, the local version stays old, and the next check tries again.
            if (0 != downFileByte && !"".equals(fileName)) {
                doZipExtractorWork(fileName);
            }
        }
    };

    /**
     * do download handler
     */
    private void doDownLoadWork(String zipUrl, String fileName) {
        File htmlCacheDirFile = FileUtil.getHtmlCacheDir();
        String htmlCacheDir = htmlCacheDirFile.getAbsolutePath();
        DownLoaderTask task = new DownLoaderTask(zipUrl, htmlCacheDir, fileName, mDownLoadCallback);
        task.execute();
    }

    /**
     * do zip extractor work
     */
    public void doZipExtractorWork(String fileUrl) {
        // An empty local path from FileHander means no downloaded file was found, and nothing is
        // extracted.
        String zipFileLocalPath = FileHander.getFileLocalHtmlUrl(fileUrl);
        if (!"".equals(zipFileLocalPath)) {
            File destDir = FileUtil.getHtmlCacheDir();
            String destFileSavePath = destDir.getAbsolutePath();
            // The archive name is cut at ".zip" to get the folder name, so "home.zip" gives
            // "home". That name is appended to the cache directory path as the extraction target.
            if (fileUrl.contains(".zip")) {
                String[] fileNameArray = fileUrl.split("\\.zip");
                // split drops trailing empty strings, so a name that is only ".zip" yields an
                // empty array and is rejected here instead of failing on index 0.
                if (fileNameArray.length < 1) {
                    LogUtils.e(TAG, "the file name:" + fileUrl + " error");
                    return;
                }
                // The old folder is deleted first so that files removed from the new package do
                // not remain beside the unpacked ones.
                FileHander.deleteHtmlFileSubDir(destFileSavePath + fileNameArray[0]);
                ZipExtractorTask task = new ZipExtractorTask(zipFileLocalPath, destFileSavePath + fileNameArray[0], context, true, fileUrl,
                        mZipExtraCallback);
                task.execute();
            } else {
                return;
            }
        }

    }

    /**
     * Each finished extraction marks its package as current, whatever hasUpdate says.
     */
    ZipExtractorTask.AsyncCallback mZipExtraCallback = new ZipExtractorTask.AsyncCallback() {

        @Override
        public void callback(boolean hasUpdate, String fileId) {
            updateZipVersion(fileId);
        }
    };

    private void checkIfShouldStopService() {
        for (Boolean flag : workingFlags) {
            if (flag) {
                return;
            }
        }
    }

    /**
     * check the local download zip version, if exist or version is up to date, not download zip file.
     */
    protected void checkZipVersion() {
        // Each listed model id is looked up in turn and every model it returns is checked; the
        // returned list replaces the previous one on each pass.
        List<AppSettingModel> appSettingModels = new ArrayList<AppSettingModel>();
        String[] modelIds = new String[]{"30", "31", "32", "33"};
        for (int i = 0; i < modelIds.length; i++) {
            appSettingModels = AppSettingModelManager.getModelByModelId(modelIds[i]);
            for (AppSettingModel model : appSettingModels) {
                String resourceVersion = model.getResourceVersion();
                String resourceLocalVersion = model.getResourceLocalVersion();
                String resourceName = model.getResourceName();
                String action = model.getAction();
                // Only models with a non-empty server version and an action of "4" are treated as
                // downloadable packages.
                if (TextUtils.isEmpty(resourceVersion) || (!"4".equals(action))) {
                    continue;
                }
                // A version mismatch triggers a download, and that includes a local version that
                // was never set.
                if (!resourceVersion.equals(resourceLocalVersion)) {
                    doDownLoadWork(model.getResourceUrl(), resourceName);
                } else {
                    // When the versions match, a zip package is fetched again only if its unpacked
                    // index.html is missing; "home.zip" is checked as "home/index.html". Non-zip
                    // resources with matching versions are left alone.
                    if (resourceName.contains(".zip")) {
                        String[] fileNameArray = resourceName.split("\\.zip");
                        String localUrl = fileNameArray[0] + "/index.html";
                        if (!FileHander.isHtmlFileExist(localUrl)) {
                            doDownLoadWork(model.getResourceUrl(), resourceName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first model, across the same model ids, whose resource name equals fileId. It
     * copies that model's server version into the local version and saves it, so checkZipVersion
     * skips it next time; with no match nothing changes.
     */
    protected void updateZipVersion(String fileId) {
        List<AppSettingModel> appSettingModels = new ArrayList<AppSettingModel>();
        String[] modelIds = new String[]{"30", "31", "32", "33"};
        for (int i = 0; i < modelIds.length; i++) {
            appSettingModels = AppSettingModelManager.getModelByModelId(modelIds[i]);
            for (AppSettingModel model : appSettingModels) {
                String resourceVersion = model.getResourceVersion();
                String resourceLocalVersion = model.getResourceLocalVersion();
                String resourceName = model.getResourceName();
                String action = model.getAction();
                if (fileId.equals(resourceName)) {
                    model.setResourceLocalVersion(resourceVersion);
                    AppSettingModelManager.updateModel(model);
                    return;
                }
            }
        }
    }

}
