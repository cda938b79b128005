/*
 * Static support for ShareHelper and for callers that name channels as strings. genShareChannels
 * turns a comma-separated list of names into SHARE_MEDIA values, keeping only apps addShareChannel
 * finds installed, and getShareMediaName maps them back. parseJsTypeStr chooses the content type.
 * MyShareListener converts SDK events into ShareCallback status codes. shareToSystem sends the
 * content through the system chooser and is what ShareHelper calls when the board's MORE item is
 * picked.
 */
package com.talvalio.share;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.util.MyAppUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享管理类
 */
public class ShareManager {
    private static final String TAG = "ShareManager";


    /**
     * These names are the values genShareChannels accepts and getShareMediaName returns, so the
     * two must stay in step.
     */
    public static final String SHARE_CHANNEL_WEI_XIN = "weiXin";
    public static final String SHARE_CHANNEL_WEN_XIN_CIRCLE = "wenXinCircle";
    public static final String SHARE_CHANNEL_WEN_XIN_FAVORITE = "wechatFavorite";
    public static final String SHARE_CHANNEL_QQ = "qq";
    public static final String SHARE_CHANNEL_QZONE = "qzone";
    public static final String SHARE_CHANNEL_ALIPAY = "alipay";
    public static final String SHARE_CHANNEL_SINA_BLOG = "sinaBlog";
    public static final String SHARE_CHANNEL_OTHER_PLATFORM_NAME = "other";


    /**
     * The status argument is one of the four codes below. The hint may be an empty string, as it
     * is for SUCCESS_FOR_NO_CALLBACK.
     */
    public static abstract class ShareCallback implements Serializable {
        public static final int SUCCESS = 0; //分享成功
        public static final int CANCEL = 1; //分享取消
        public static final int ERROR = 2; //分享出错
        public static final int SUCCESS_FOR_NO_CALLBACK = 3; // 分享成功,但是不能收到回调,即无法确定是分享成功,还是取消点击,或者因没有安装应用而跳转到下载页面

        /**
         * 回调函数
         *
         * @param status   分享状态
         * @param hint     提示信息,比如为什么分享失败
         * @param platform 分享平台
         */
        public abstract void callback(int status, String hint, SHARE_MEDIA platform);
    }

    /**
     * 解析js传递的分享类型-文本分享、链接分享、图片分享
     *
     * @param shareType
     * @return
     */
    public static ShareHelper.Type parseJsTypeStr(String shareType) {
        ShareHelper.Type type;
        // A switch on a null String throws NullPointerException, so shareType must be non-null.
        // Any unlisted value yields WEB.
        switch (shareType) {
            case "textPlatform":
                type = ShareHelper.Type.TXT;
                break;
            case "imageUrlPlatform":
                type = ShareHelper.Type.IMG;
                break;
            default:
                type = ShareHelper.Type.WEB;
        }
        return type;
    }

    /**
     * 生成分享渠道
     *
     * @param activity
     * @param platforms 逗号分隔的渠道名称,如"weiXin,wenXinCircle"
     * @return
     */
    public static List<SHARE_MEDIA> genShareChannels(Activity activity, String platforms) {
        // Null becomes empty, which selects the default list below.
        String platform = StringUtil.nullToEmpty(platforms);
        List<SHARE_MEDIA> channels = new ArrayList<SHARE_MEDIA>();
        if (!TextUtils.isEmpty(platform)) {
            // Items are trimmed, and unknown names are skipped without error, keeping the order of
            // the string. For example, " qq, weiXin ,foo" gives [QQ, WEIXIN] when both apps are
            // installed. A string of only commas splits into no items, so the result is empty and
            // the defaults are not used.
            String[] items = platform.split(",");
            if (items.length > 0) {
                for (String item : items) {
                    switch (item.trim()) {
                        case SHARE_CHANNEL_WEI_XIN:

                            addShareChannel(activity, channels, SHARE_MEDIA.WEIXIN);
                            break;
                        case SHARE_CHANNEL_WEN_XIN_CIRCLE:
                            addShareChannel(activity, channels, SHARE_MEDIA.WEIXIN_CIRCLE);
                            break;
                        case SHARE_CHANNEL_WEN_XIN_FAVORITE:
                            addShareChannel(activity, channels, SHARE_MEDIA.WEIXIN_FAVORITE);
                            break;
                        case SHARE_CHANNEL_QQ:
                            addShareChannel(activity, channels, SHARE_MEDIA.QQ);
                            break;
                        case SHARE_CHANNEL_QZONE:
                            addShareChannel(activity, channels, SHARE_MEDIA.QZONE);
                            break;
                        case SHARE_CHANNEL_ALIPAY:
                            addShareChannel(activity, channels, SHARE_MEDIA.ALIPAY);
                            break;
                        case SHARE_CHANNEL_SINA_BLOG:
                            addShareChannel(activity, channels, SHARE_MEDIA.SINA);
                            break;
                        case SHARE_CHANNEL_OTHER_PLATFORM_NAME:
                            addShareChannel(activity, channels, SHARE_MEDIA.MORE);
                            break;
                    }
                }
            }

        } else if (channels.size() == 0) {
            addShareChannel(activity, channels, SHARE_MEDIA.WEIXIN);
            addShareChannel(activity, channels, SHARE_MEDIA.WEIXIN_CIRCLE);
            addShareChannel(activity, channels, SHARE_MEDIA.WEIXIN_FAVORITE);
            addShareChannel(activity, channels, SHARE_MEDIA.SINA);
            addShareChannel(activity, channels, SHARE_MEDIA.QQ);
            addShareChannel(activity, channels, SHARE_MEDIA.QZONE);
            addShareChannel(activity, channels, SHARE_MEDIA.ALIPAY);
            addShareChannel(activity, channels, SHARE_MEDIA.MORE);
        }
        return channels;
    }

    /**
     * The three WeChat kinds need WeChat installed, and QQ and QZONE both need the QQ app. ALIPAY
     * passes if either the SDK or a package check finds Alipay. Any other platform, including SINA
     * and MORE, is added without a check. When UMShareAPI.get returns null, every checked channel
     * except a package-found Alipay is dropped.
     */
    private static void addShareChannel(Activity activity, List<SHARE_MEDIA> channels, SHARE_MEDIA shareMedia) {
        UMShareAPI shareAPI = UMShareAPI.get(MainApplication.getContext());
        switch (shareMedia) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                if (shareAPI != null && shareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    channels.add(shareMedia);
                }
                break;
            case QQ:
                if (shareAPI != null && shareAPI.isInstall(activity, SHARE_MEDIA.QQ)) {
                    channels.add(shareMedia);
                }
                break;
            case QZONE:
                if (shareAPI != null && shareAPI.isInstall(activity, SHARE_MEDIA.QQ)) {
                    channels.add(shareMedia);
                }
                break;
            case ALIPAY:
                if ((shareAPI != null && shareAPI.isInstall(activity, SHARE_MEDIA.ALIPAY)) || MyAppUtils.isAppInstalled(MainApplication.getContext(), "com.eg.android.AlipayGphone"))
                    channels.add(SHARE_MEDIA.ALIPAY);
                break;
            default:
                channels.add(shareMedia);
        }
    }


    /**
     * Wraps an optional ShareCallback; each event is forwarded only when that callback is
     * non-null.
     */
    static class MyShareListener implements UMShareListener {

        private ShareCallback shareCallback;

        MyShareListener(ShareCallback shareCallback) {
            this.shareCallback = shareCallback;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.i("--->", "share onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // WeChat favorites get their own success message. The platforms listed next are
            // reported as SUCCESS_FOR_NO_CALLBACK with an empty hint, and every remaining platform
            // as SUCCESS.
            if (share_media.name().equals(SHARE_MEDIA.WEIXIN_FAVORITE.name())) {
                if (shareCallback != null) {
                    shareCallback.callback(ShareCallback.SUCCESS, MainApplication.getStringById(R.string.success_to_favorite), share_media);
                }
            } else if (share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.SMS || share_media == SHARE_MEDIA.EMAIL || share_media == SHARE_MEDIA.FLICKR || share_media == SHARE_MEDIA.FOURSQUARE || share_media == SHARE_MEDIA.TUMBLR || share_media == SHARE_MEDIA.POCKET
                    || share_media == SHARE_MEDIA.PINTEREST || share_media == SHARE_MEDIA.INSTAGRAM || share_media == SHARE_MEDIA.GOOGLEPLUS || share_media == SHARE_MEDIA.YNOTE || share_media == SHARE_MEDIA.EVERNOTE) {
                if (shareCallback != null) {
                    shareCallback.callback(ShareCallback.SUCCESS_FOR_NO_CALLBACK, "", share_media);
                }
            } else if (shareCallback != null) {
                shareCallback.callback(ShareCallback.SUCCESS, MainApplication.getStringById(R.string.success_to_share), share_media);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareCallback != null) {
                shareCallback.callback(ShareCallback.ERROR, MainApplication.getStringById(R.string.fail_to_share), share_media);
            }
            // The error is logged after the caller has been told, and only when a throwable was
            // supplied.
            if (throwable != null)
                LogUtils.e(TAG, throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareCallback != null) {
                shareCallback.callback(ShareCallback.CANCEL, MainApplication.getStringById(R.string.cancel_to_share), share_media);
            }
        }
    }

    public static void shareImg(Activity activity, String imgUrl, @Nullable String content, ShareCallback shareCallback) {
    }

    /**
     * Builds a new config on each call; only the circular item background is changed from the
     * defaults.
     */
    static ShareBoardConfig genShareConfig() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        return config;
    }

    /**
     * The reverse of the genShareChannels mapping. Every unlisted platform, MORE included, maps to
     * "other"; for example, QZONE gives "qzone", which parses back to QZONE.
     */
    public static String getShareMediaName(SHARE_MEDIA shareMedia) {
        String shareMediaName = "";
        switch (shareMedia) {
            case WEIXIN:
                shareMediaName = "weiXin";
                break;
            case WEIXIN_CIRCLE:
                shareMediaName = "wenXinCircle";
                break;
            case WEIXIN_FAVORITE:
                shareMediaName = "wechatFavorite";
                break;
            case SINA:
                shareMediaName = "sinaBlog";
                break;
            case QQ:
                shareMediaName = "qq";
                break;
            case QZONE:
                shareMediaName = "qzone";
                break;
            case ALIPAY:
                shareMediaName = "alipay";
                break;
            default:
                shareMediaName = "other";
                break;
        }
        return shareMediaName;
    }

    /**
     * 分享给系统
     *
     * @param shareHelper
     */
    public static void shareToSystem(Activity activity, ShareHelper shareHelper) {
        // For IMG, a file image is sent as an image/jpeg stream. When asFileImage gives no file,
        // or for other types, text is sent instead: title, description and URL on separate lines
        // for WEB, and the description alone otherwise.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        boolean isImgType = false;
        if (shareHelper.getType() == ShareHelper.Type.IMG) {
            File file = shareHelper.getImg().asFileImage();
            if (file != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, MyAppUtils.getFileUri(activity, file));
                shareIntent.setType("image/jpeg");
                isImgType = true;
            }
        }
        if (!isImgType) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareHelper.getType() == ShareHelper.Type.WEB ? shareHelper.getWebTitle() + "\n" + shareHelper.getDesc() + "\n" + shareHelper.getWebUrl() : shareHelper.getDesc());
            shareIntent.setType("text/plain");
        }
        try {
            // startActivity returns no share result, so success is reported as
            // SUCCESS_FOR_NO_CALLBACK as soon as the chooser starts. Any exception from building
            // or starting it is logged and reported as ERROR.
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_chooser_title)));
            if (shareHelper.getCallback() != null) {
                shareHelper.getCallback()
                        .callback(ShareCallback.SUCCESS_FOR_NO_CALLBACK, "", SHARE_MEDIA.MORE);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            if (shareHelper.getCallback() != null) {
                shareHelper.getCallback()
                        .callback(ShareCallback.ERROR, MainApplication.getStringById(R.string.fail_to_share), SHARE_MEDIA.MORE);
            }
        }
    }
}
