// Stand-in for the Umeng share SDK's ShareBoardConfig: the look of the share board (only the menu item shape is kept).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private int mMenuBgShape = BG_SHAPE_NONE;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        this.mMenuBgShape = shape;
        return this;
    }

    public int getMenuItemBackgroundShape() {
        return mMenuBgShape;
    }
}
