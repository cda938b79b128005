/*
 * Stores the local goods list and opens a goods detail page. showGoodsDtl chooses by category
 * code: the Taobao and Tmall codes only check for a numIid, the Youzan code opens through
 * YouzanManager, and every other code opens its item URL in the web view. formatVolume shows
 * counts of 10000 or more in units of 万 with one decimal.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.database.dao.GoodsDao;
import com.talvalio.model.entity.Goods;
import com.talvalio.ui.webview.common.BaseWebViewManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 商品
 *
 */
public class GoodsManager {

    private static final String TAG = GoodsManager.class.getSimpleName();

    /**
     * These codes are compared with Goods.getCategory(); "2" and any unknown code take the web
     * view branch in showGoodsDtl.
     */
    private static final String CATEGORY_TAOBAO = "0";
    private static final String CATEGORY_TMALL = "1";
    private static final String CATEGORY_JD = "2";
    private static final String CATEGORY_YOUZAN = "3";

    public static boolean reset(List<Goods> goodsList) {
        boolean result = false;
        try {
            GoodsDao.getInstance().resetTable(Goods.class, goodsList);
            result = true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite重置本地商品列表信息时出错", e);
        }
        return result;
    }

    public static List<Goods> getAll() {
        List<Goods> goodsList = null;
        try {
            goodsList = GoodsDao.getInstance().queryAllRecords(Goods.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite查询本地商品列表信息时出错", e);
        }
        // A failed or null query becomes an empty list.
        return goodsList == null ? new ArrayList<Goods>() : goodsList;
    }

    public static boolean showGoodsDtl(Activity activity, Goods goods) {
        boolean result = false;
        if (goods == null) {
            return result;
        }
        String category = goods.getCategory();
        // Nothing is opened for these two codes; the result only reports whether numIid is
        // non-empty.
        if (CATEGORY_TAOBAO.equals(category) || CATEGORY_TMALL.equals(category)) {
            result = !TextUtils.isEmpty(goods.getNumIid());

            LogUtils.dump("showGoodsDtl", "goods:" + goods.toString());
        } else {
            String url = goods.getItemUrl();
            // An empty URL returns false and opens nothing.
            if (!TextUtils.isEmpty(url)) {
                if (CATEGORY_YOUZAN.equals(category)) {
                    YouzanManager.enterYouzanPage(activity, url);
                } else {
                    BaseWebViewManager.enter(activity, url);
                }
                result = true;
            }
        }
        return result;
    }

    //转换成万
    public static String formatVolume(String volume){
        // Empty strings and strings that are not all digits, such as "12.5" or "-3", are returned
        // unchanged.
        if (TextUtils.isEmpty(volume) || !TextUtils.isDigitsOnly(volume)) {
            return volume;
        }
        float count = CastUtil.cast(volume,0f);

        return formatVolume(count);
    }

    public static String formatVolume(float count) {
        // For example, 9999 gives "9999" after truncation to int, and 123456 gives 12.3456,
        // formatted as "12.3万". The default locale decides the decimal separator.
        if (count < 10000) {
            return String.valueOf((int) count);
        } else {
            return String.format(Locale.getDefault(), "%.1f", count / 10000) + "万";
        }
    }
}
