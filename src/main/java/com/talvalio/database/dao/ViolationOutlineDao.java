/*
 * Caches vehicle violation summaries locally through one lazily created shared instance. getAll
 * reads every row, reset replaces the table contents via resetTable, and save writes each summary
 * it is given with addOrUpdate. Every method logs any Exception instead of throwing it.
 */
package com.talvalio.database.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.ViolationOutline;

import java.util.ArrayList;
import java.util.List;

/**=======================
 * 车辆违章汇总的数据缓存
 *=======================
 */
public class ViolationOutlineDao extends BaseDao<ViolationOutline> {
    private static volatile ViolationOutlineDao instance;

    public static ViolationOutlineDao getInstance () {
        if (instance == null) {
            synchronized (ViolationOutlineDao.class) {
                if (instance == null) {
                    instance = new ViolationOutlineDao();
                }
            }
        }
        return instance;
    }

    public static List<ViolationOutline> getAll() {
        List<ViolationOutline> list = null;
        try {
            list =  ViolationOutlineDao.getInstance().queryAllRecords(ViolationOutline.class);
        } catch (Exception e) {
            // TAG is not declared in this class, so it resolves to a field inherited through
            // BaseDao.
            LogUtils.e(TAG, e);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static boolean reset(List<ViolationOutline> list) {
        boolean result = true;
        try {
            getInstance().resetTable(ViolationOutline.class, list);
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, e);
        }
        return result;
    }

    /**
     * Returns true only when a non-empty list has been fully written; null or empty input returns
     * false. Rows are written one at a time with no enclosing transaction, so if the third of five
     * throws, the first two stay saved and the result is false.
     */
    public static boolean save(List<ViolationOutline> outlines) {
        if (outlines != null && outlines.size() > 0) {
            try {
                for (ViolationOutline outline : outlines) {
                    ViolationOutlineDao.getInstance().addOrUpdate(outline);
                }
                return true;
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }
        return false;
    }

}
