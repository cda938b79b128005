// Stand-in for recyclerview-swipe 1.0.x's OnSwipeMenuItemClickListener (not in the served 1.1.4): the 1.0.x
// callback, made a 1.1.4 SwipeMenuItemClickListener so SwipeMenuRecyclerView.setSwipeMenuItemClickListener takes
// it; the 1.1.4 SwipeMenuBridge is handed on as (closeable, adapterPosition, menuPosition, direction).
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener extends SwipeMenuItemClickListener {

    /**
     * @param closeable       关闭该行菜单
     * @param adapterPosition 该行在 Adapter 中的位置（不含 header）
     * @param menuPosition    菜单项的位置
     * @param direction       SwipeMenuRecyclerView.LEFT_DIRECTION 或 RIGHT_DIRECTION
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);

    @Override
    default void onItemClick(final SwipeMenuBridge menuBridge) {
        onItemClick(new Closeable() {
            @Override
            public void smoothCloseMenu() {
                menuBridge.closeMenu();
            }
        }, menuBridge.getAdapterPosition(), menuBridge.getPosition(), menuBridge.getDirection());
    }
}
