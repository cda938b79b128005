// Stand-in for the Umeng share SDK's SnsPlatform: one entry of the share board, handed to ShareBoardlistener.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    public String mKeyword;
    public String mShowWord;
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        this.mKeyword = platform == null ? null : platform.name().toLowerCase();
        this.mShowWord = this.mKeyword;
    }
}
