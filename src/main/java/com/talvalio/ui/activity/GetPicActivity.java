/*
 * Gets one or more pictures by delegating to GetPicsHelper and returns them to the caller as an
 * activity result. onCreate first takes a ConfigHelper from saved state, from the intent's
 * "picConfigHelper" extra, or as a default when the intent has an action, and closes if there is
 * none. It then builds the helper with a callback and starts a request only on first creation;
 * onActivityResult forwards results to the helper. The callback sets result 1013 with "picUris"
 * and "picPaths", or 1015 on error or an empty result, and finishes. onSaveInstanceState stores
 * the config so it survives recreation.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.util.picture.GetPicsHelper;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * description 处理选照片或拍照获取一组或一张照片的逻辑; 支持裁剪;
 */
public class GetPicActivity extends BaseActivity {
    private static final String TAG = "GetPicActivity";

    private ConfigHelper configHelper;
    private GetPicsHelper picsHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the helper is built, because the helper's limits come from configHelper.
        initData(savedInstanceState);
        // Null when there was no action and no "picConfigHelper" extra, or when the saved bundle
        // lacked it.
        if (configHelper == null) {
            LogUtils.e(TAG, new InvalidParameterException("getPicsHelper not found"));
            finish();
            return;
        }

        picsHelper = new GetPicsHelper(this, new GetPicsHelper.OnPicsGotCallback() {
            @Override
            public void onPicsGot(@NonNull List<Uri> uris, @NonNull List<String> paths) {
                // The lists are copied into ArrayLists because the Intent extras written in
                // setTakePicResult require ArrayList.
                setTakePicResult(new ArrayList<>(uris), new ArrayList<>(paths));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastFree(errorMsg);
                // 1015 is the same failure code that setTakePicResult uses for an empty result, so
                // the caller handles both cases alike.
                setResult(1015, new Intent());
                finish();
            }
        });
        // maxSize is passed on as stored, which is the KB value given to
        // ConfigHelper.setZoomConfig multiplied by 1024.
        picsHelper.setMaxSelectable(configHelper.maxSelectable)
                .setNeedCrop(configHelper.isNeedCrop).setZoomConfig(configHelper.maxWidth, configHelper.maxHeight, configHelper.maxSize);
        // On recreation the request is not sent again; the pending result arrives through
        // onActivityResult instead.
        if (savedInstanceState == null) {
            picsHelper.request();
        }
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // An intent with any action gets a default config: up to 9 pictures, no crop and no
            // zoom limits.
            if (!TextUtils.isEmpty(intent.getAction())) {
                this.configHelper = new ConfigHelper();
            } else {
                this.configHelper = (ConfigHelper) intent.getSerializableExtra("picConfigHelper");
            }
        } else {
            this.configHelper = (ConfigHelper) savedInstanceState.getSerializable("picConfigHelper");
        }
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_select4GetPic);
    }

    /**
     * 拍照后返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picsHelper is still null if onCreate closed early because no config was found.
        if (picsHelper != null) { // 保险起见
            picsHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置拍照后处理结果
     */
    private void setTakePicResult(ArrayList<Uri> list, ArrayList<String> picPath) {
        Intent intent = new Intent();
        // If either list is missing or empty, the call counts as a failure even if the other list
        // has items.
        if (list == null || list.size() == 0 || picPath == null || picPath.size() == 0) {
            ToastUtil.toastFree(R.string.can_not_get_picture_uri);
            setResult(1015, intent);
        } else {
            intent.putParcelableArrayListExtra("picUris", list);
            intent.putStringArrayListExtra("picPaths", picPath);
            // 1013 is the success code; the caller reads the pictures from "picUris" and
            // "picPaths".
            setResult(1013, intent);
        }

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key that initData reads, so a recreated activity keeps the
        // caller's limits.
        outState.putSerializable("picConfigHelper", configHelper);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces configHelper with the restored copy; picsHelper keeps the values it was
            // given in onCreate.
            initData(savedInstanceState);
        }
    }

    /**
     * helper class
     */
    public static class ConfigHelper implements Serializable {

        /**
         * Defaults: up to 9 pictures, no crop, and zero zoom limits, which means no compression
         * according to isNeedCompress.
         */
        private int maxSelectable = 9;
        private int maxWidth = 0;
        private int maxHeight = 0;
        private int maxSize = 0;
        private boolean isNeedCrop = false;

        public ConfigHelper() {
        }

        /**
         * 设置zoom配置
         *
         * @param maxWidth  生成的图片最大宽度
         * @param maxHeight 生成的图片最大高度
         * @param maxSize   生成的图片最大大小,单位 KB
         */
        public ConfigHelper setZoomConfig(int maxWidth, int maxHeight, int maxSize) {
            // Negative arguments are ignored and keep the current value; e.g. setZoomConfig(800,
            // -1, 200) gives width 800, height unchanged at 0, and size 200*1024 = 204800.
            if (maxWidth >= 0) {
                this.maxWidth = maxWidth;
            }

            if (maxHeight >= 0) {
                this.maxHeight = maxHeight;
            }

            if (maxSize >= 0) {
                this.maxSize = maxSize * 1024;
            }
            return this;
        }

        public ConfigHelper setMaxSelectable(int maxSelectable) {
            // The value is stored as given, with no range check.
            this.maxSelectable = maxSelectable;
            return this;
        }

        public int getMaxSelectable() {
            return maxSelectable;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public ConfigHelper setNeedCrop(boolean needCrop) {
            isNeedCrop = needCrop;
            return this;
        }

        public boolean isNeedCrop() {
            return isNeedCrop;
        }

        /**
         * 是否需要将照片压缩
         */
        public boolean isNeedCompress() {
            // Any single positive limit is enough to ask for compression; all three at 0 means
            // keep the picture as it is.
            return maxWidth > 0 || maxHeight > 0 || maxSize > 0;
        }
    }

}
