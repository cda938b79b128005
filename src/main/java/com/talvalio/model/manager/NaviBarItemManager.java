/*
 * Static helpers over NaviBarItemDao for navigation bar items, plus a check that an item's index
 * is one of the five tab codes "1" to "5".
 */
package com.talvalio.model.manager;

import com.talvalio.database.dao.NaviBarItemDao;
import com.talvalio.model.entity.NaviBarItem;

import java.util.List;

public class NaviBarItemManager {

    /**
     * Tab index codes compared against NaviBarItem.getIndex(); "5" is the mine tab.
     */
    public static final String BAR_INDEX_TAB1 = "1";
    public static final String BAR_INDEX_TAB2 = "2";
    public static final String BAR_INDEX_TAB3 = "3";
    public static final String BAR_INDEX_TAB4 = "4";
    public static final String BAR_INDEX_TAB_MINE = "5";

    /**
     * 获取所有导航栏按钮
     */
    public static List<NaviBarItem> getAll() {
        return NaviBarItemDao.getAll();
    }

    /**
     * 重置所有导航栏按钮
     */
    public static boolean reset(List<NaviBarItem> naviBarItemList) {
        return NaviBarItemDao.reset(naviBarItemList);
    }

    /**
     * 获取最后一次修改的时间
     */
    public static String getUpdateTime() {
        // Takes the update time of the first item only, in the order the DAO returns. An empty
        // list gives an empty string.
        List<NaviBarItem> list = getAll();
        if (list.size() > 0) {
            return list.get(0).getUpdateTime();
        }
        return "";
    }
    
    public static boolean isItemValid(NaviBarItem item) {
        if (item == null) {
            return false;
        }
        String index = item.getIndex();
        // A switch on a null String throws NullPointerException, so an item with a null index
        // returns false before the switch.
        if (index == null) {
            return false;
        }
        // Any index outside "1" to "5", such as "0" or "6", returns false.
        switch (index) {
            case BAR_INDEX_TAB1:
            case BAR_INDEX_TAB2:
            case BAR_INDEX_TAB3:
            case BAR_INDEX_TAB4:
            case BAR_INDEX_TAB_MINE:
                return true;
            default:
                return false;
        }
    }
}
