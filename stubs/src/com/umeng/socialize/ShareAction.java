// Stand-in for the Umeng share SDK's ShareAction: builds one share and "sends" it. Nothing leaves the app:
// share() records what it was asked to share (getShared()) and reports to the UMShareListener only the
// result a test set beforehand with setNextResult(); with none set, only onStart is reported. open()
// records the board's platforms and, if a test set setNextBoardChoice(), picks that platform as a user would.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** 测试设置的下一次分享结果 */
    public enum Result {
        SUCCESS,
        CANCEL,
        ERROR
    }

    /** share() 记录下的一次分享内容 */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        /** withText 的文字 */
        public final String text;
        /** 链接分享（UMWeb）的标题、地址、描述、缩略图 */
        public final String title;
        public final String url;
        public final String description;
        public final UMImage thumb;
        /** 图片分享（withMedia(UMImage)）的图片 */
        public final UMImage image;

        Shared(SHARE_MEDIA platform, String text, UMWeb web, UMImage image) {
            this.platform = platform;
            this.text = text;
            this.title = web == null ? null : web.getTitle();
            this.url = web == null ? null : web.toUrl();
            this.description = web == null ? null : web.getDescription();
            this.thumb = web == null ? null : web.getThumbImage();
            this.image = image;
        }

        @Override
        public String toString() {
            return "Shared{platform=" + platform + ", title=" + title + ", text=" + text + ", url=" + url
                    + ", description=" + description + ", image=" + image + "}";
        }
    }

    private static final List<Shared> sShared = new ArrayList<>();
    private static Result sNextResult;
    private static SHARE_MEDIA sNextBoardChoice;
    private static List<SHARE_MEDIA> sLastBoard;

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private ShareBoardlistener mBoardListener;
    private SHARE_MEDIA[] mDisplayList;
    private String mText;
    private UMWeb mWeb;
    private UMImage mImage;

    public ShareAction(Activity activity) {
        this.mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.mListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.mWeb = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.mImage = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.mDisplayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.mBoardListener = listener;
        return this;
    }

    /**
     * 打开分享面板：记录面板上的平台；测试设置了 setNextBoardChoice 且该平台在面板上时，
     * 同步回调 ShareBoardlistener，如同用户点了它。
     */
    public void open(ShareBoardConfig config) {
        List<SHARE_MEDIA> board = mDisplayList == null
                ? Collections.<SHARE_MEDIA>emptyList() : Arrays.asList(mDisplayList.clone());
        SHARE_MEDIA choice;
        synchronized (ShareAction.class) {
            sLastBoard = board;
            choice = sNextBoardChoice;
            sNextBoardChoice = null;
        }
        if (choice != null && board.contains(choice) && mBoardListener != null) {
            mBoardListener.onclick(new SnsPlatform(choice), choice);
        }
    }

    /**
     * 分享：记录内容，回调 onStart，再按测试设置的结果回调（同步）；未设置结果时不再回调。
     */
    public void share() {
        if (mPlatform == null) {
            if (mListener != null) {
                mListener.onError(null, new IllegalStateException("no share platform"));
            }
            return;
        }
        Result result;
        synchronized (ShareAction.class) {
            sShared.add(new Shared(mPlatform, mText, mWeb, mImage));
            result = sNextResult;
            sNextResult = null;
        }
        if (mListener == null) {
            return;
        }
        mListener.onStart(mPlatform);
        if (result == null) {
            return;
        }
        switch (result) {
            case SUCCESS:
                mListener.onResult(mPlatform);
                break;
            case CANCEL:
                mListener.onCancel(mPlatform);
                break;
            default:
                mListener.onError(mPlatform, new Exception("share failed"));
                break;
        }
    }

    // ---- for tests ----

    /** 下一次 share() 报告的结果（只用一次）；null 表示不报告结果 */
    public static synchronized void setNextResult(Result result) {
        sNextResult = result;
    }

    /** 下一次 open() 时"用户"在面板上点的平台（只用一次） */
    public static synchronized void setNextBoardChoice(SHARE_MEDIA platform) {
        sNextBoardChoice = platform;
    }

    /** share() 记录下的全部分享，按先后顺序 */
    public static synchronized List<Shared> getShared() {
        return new ArrayList<>(sShared);
    }

    /** 最近一次 open() 的面板平台；没有打开过为 null */
    public static synchronized List<SHARE_MEDIA> getLastBoard() {
        return sLastBoard;
    }

    public static synchronized void reset() {
        sShared.clear();
        sNextResult = null;
        sNextBoardChoice = null;
        sLastBoard = null;
    }
}
