// Stand-in for the Umeng share SDK's ShareBoardConfig: the look of the share board (the stand-in draws no board).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int BG_SHAPE_CIRCULAR = 1;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }
}
