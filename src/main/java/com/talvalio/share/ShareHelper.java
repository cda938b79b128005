/*
 * Collects what to share and where, then hands it to the Umeng share SDK. Setters return this for
 * chaining, and the string setters ignore empty input so the string-resource defaults stay.
 * share() settles the channel list, stops with an ERROR callback when none remain, and asks an
 * ICxyActivity for permissions. Only when all are granted does doShare run, sharing straight to a
 * single channel or opening a board of several. fillMediaObj turns the type and fields into the
 * media object for each chosen platform.
 */
package com.talvalio.share;

import android.Manifest;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.ICxyActivity;
import com.talvalio.model.OnPermissionCheckCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享帮助类
 */

public class ShareHelper {

    public static enum Type {
        TXT,
        WEB,
        IMG
    }

    /**
     * Defaults to WEB, so a helper built without setType shares a link card.
     */
    private Type type = Type.WEB;
    private Activity activity;
    private String webTitle = MainApplication.getStringById(R.string.share_title);
    private UMImage webIcon = new UMImage(MainApplication.getContext(), R.drawable.ic_launcher);
    private String webUrl = MainApplication.getStringById(R.string.share_url);
    private String desc = MainApplication.getStringById(R.string.share_content);
    /**
     * Starts as the same UMImage object as webIcon. A later setWebIcon does not change img.
     */
    private UMImage img = webIcon;
    private List<SHARE_MEDIA> shareChannels = new ArrayList<>();
    /**
     * Set by setShareChannels. Once true, share() keeps the given list even if it is empty;
     * otherwise share() replaces the list with the installed defaults.
     */
    private boolean isChannelSet = false;
    private ShareManager.ShareCallback callback;

    /**
     * activity is used for the SDK share calls, for UMImage creation and for the permission
     * request.
     */
    public ShareHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置分享类型
     *
     * @param type
     * @return
     */
    public ShareHelper setType(Type type) {
        this.type = type;
        return this;
    }

    public Type getType() {
        return this.type;
    }

    public String getWebTitle() {
        return webTitle;
    }

    /**
     * 设置webTitle
     *
     * @param webTitle
     * @return
     */
    public ShareHelper setWebTitle(String webTitle) {
        if (!TextUtils.isEmpty(webTitle))
            this.webTitle = webTitle;
        return this;
    }

    public UMImage getWebIcon() {
        return webIcon;
    }


    /**
     * 设置webIcon
     *
     * @param iconMedia
     * @return
     */
    public ShareHelper setWebIcon(UMImage iconMedia) {
        // Unlike the string setters, null is accepted here and stored as is.
        this.webIcon = iconMedia;
        return this;
    }


    /**
     * 设置webIcon
     *
     * @param iconLoc url或本地文件路径
     * @return
     */
    public ShareHelper setWebIcon(String iconLoc) {
        if (!TextUtils.isEmpty(iconLoc))
            this.webIcon = new UMImage(activity, iconLoc);
        return this;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * 设置webUrl
     *
     * @param webUrl
     * @return
     */
    public ShareHelper setWebUrl(String webUrl) {
        if (!TextUtils.isEmpty(webUrl))
            this.webUrl = webUrl;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 设置desc
     *
     * @param desc
     * @return
     */
    public ShareHelper setDesc(String desc) {
        if (!TextUtils.isEmpty(desc))
            this.desc = desc;
        return this;
    }

    public UMImage getImg() {
        return img;
    }

    /**
     * 设置img
     *
     * @param img
     * @return
     */
    public ShareHelper setImg(UMImage img) {
        this.img = img;
        return this;
    }

    /**
     * 设置分享img
     *
     * @param imgUrl 可以是http url，也可以是本地文件地址
     * @return
     */
    public ShareHelper setImg(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl))
            this.img = new UMImage(activity, imgUrl);
        return this;
    }

    /**
     * 设置img
     *
     * @param thumbUrl 可以是http url，也可以是本地文件地址
     * @param bigUrl   可以是http url，也可以是本地文件地址
     * @return
     */
    public ShareHelper setImg(String thumbUrl, String bigUrl) {
        // bigUrl is required; an empty bigUrl leaves img unchanged even when thumbUrl is given.
        // The thumbnail is attached only when thumbUrl is non-empty.
        if (!TextUtils.isEmpty(bigUrl)) {
            UMImage umImage = new UMImage(activity, bigUrl);
            if (!TextUtils.isEmpty(thumbUrl))
                umImage.setThumb(new UMImage(activity, thumbUrl));
            this.img = umImage;
        }
        return this;
    }

    public List<SHARE_MEDIA> getShareChannels() {
        return shareChannels;
    }

    /**
     * 设置分享渠道
     *
     * @param shareChannels
     */
    public ShareHelper setShareChannels(String shareChannels) {
        // Appends rather than replaces, so calling this twice accumulates channels. Repeated names
        // add duplicates; for example, "qq,qq" with QQ installed yields two QQ entries.
        this.shareChannels.addAll(ShareManager.genShareChannels(this.activity, shareChannels));
        this.isChannelSet = true;
        return this;
    }

    public ShareHelper setCallback(ShareManager.ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    public ShareManager.ShareCallback getCallback() {
        return callback;
    }

    /**
     * 填充分享对象
     *
     * @param shareAction
     */
    private void fillMediaObj(ShareAction shareAction) {
        // Called once per target platform, because the WEB title depends on the platform.
        if (this.type == Type.WEB) {
            UMWeb umWeb = new UMWeb(this.webUrl);
            // For WeChat circle and favorites, the title also carries the description after a
            // newline; for example, title "A" and desc "B" give "A\nB". Other platforms get the
            // title alone.
            if (shareAction.getPlatform() == SHARE_MEDIA.WEIXIN_CIRCLE || shareAction.getPlatform() == SHARE_MEDIA.WEIXIN_FAVORITE)
                umWeb.setTitle(this.webTitle + "\n" + this.desc);
            else
                umWeb.setTitle(this.webTitle);
            umWeb.setThumb(this.webIcon);
            umWeb.setDescription(this.desc);
            shareAction.withMedia(umWeb);
        } else if (this.type == Type.IMG) {
            if (this.img != null)
                this.img.compressStyle = UMImage.CompressStyle.SCALE;
            shareAction.withText(this.desc).withMedia(this.img);
        } else {
            // TXT, and any type not matched above, sends only the description text.
            shareAction.withText(this.desc);
        }
    }

    /**
     * 分享
     */
    public void share() {
        // The default list is rebuilt on each share, cleared first so repeated calls do not pile
        // up entries.
        if (!this.isChannelSet) {
            this.shareChannels.clear();
            this.shareChannels.addAll(ShareManager.genShareChannels(this.activity, null));
        }
        // An empty list means every requested channel was unknown or not installed; the caller
        // gets ERROR and nothing is shown.
        if (this.shareChannels.size() == 0) {
            if (callback != null) {
                callback.callback(ShareManager.ShareCallback.ERROR, "分享渠道不可识别或当前未安装该应用", null);
            }
            return;
        }
        // The share proceeds only when the activity implements ICxyActivity. Otherwise share()
        // returns without sharing or calling back.
        if (activity instanceof ICxyActivity) {
            ((ICxyActivity) activity).checkPermission(new OnPermissionCheckCallback() {
                @Override
                public void onFinish(boolean all, String[] permission, int[] grantResults) {
                    // The all flag must be true, so a refusal of any one of the four permissions
                    // ends in an ERROR callback.
                    if (all) {
                        doShare();
                    } else if (callback != null) {
                        callback.callback(ShareManager.ShareCallback.ERROR, "分享权限不足", null);
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 具体分享
     */
    private void doShare() {
        // With exactly one channel, the board is skipped and that platform is shared to directly.
        if (this.shareChannels.size() == 1) {
            ShareAction shareAction = new ShareAction(activity).setCallback(new ShareManager.MyShareListener(this.callback)).setPlatform(this.shareChannels.get(0));
            fillMediaObj(shareAction);
            shareAction.share();
        } else {
            ShareAction shareAction = new ShareAction(activity).setDisplayList(this.shareChannels.toArray(new SHARE_MEDIA[this.shareChannels.size()])).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // MORE hands the whole helper to the system chooser. Every other pick builds a
                    // fresh ShareAction for that platform, so fillMediaObj can tailor the media to
                    // it.
                    if (share_media == SHARE_MEDIA.MORE) {
                        ShareManager.shareToSystem(activity, ShareHelper.this);
                    } else {
                        ShareAction shareAction = new ShareAction(activity).setCallback(new ShareManager.MyShareListener(callback)).setPlatform(share_media);
                        fillMediaObj(shareAction);
                        shareAction.share();
                    }
                }
            });
            // Opens the board with the circular item style from genShareConfig.
            shareAction.open(ShareManager.genShareConfig());
        }
    }
}
