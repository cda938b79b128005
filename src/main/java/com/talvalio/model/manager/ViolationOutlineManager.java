/*
 * Static front for ViolationOutlineDao that passes list reset, save and full reads straight
 * through, and looks up by car id by scanning the full list.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.talvalio.database.dao.ViolationOutlineDao;
import com.talvalio.model.entity.ViolationOutline;

import java.util.List;

public class ViolationOutlineManager {
    public static List<ViolationOutline> getAll() {
        return ViolationOutlineDao.getAll();
    }

    public static boolean reset(List<ViolationOutline> caches) {
        return ViolationOutlineDao.reset(caches);
    }

    public static boolean save(List<ViolationOutline> vol) {
        return ViolationOutlineDao.save(vol);
    }

    /**
     * 根据carId获取vo，carId为空或未找到时返回null
     */
    public static ViolationOutline getByCarId(String carId) {
        if (TextUtils.isEmpty(carId))
            return null;
        // Each call scans a fresh getAll() list and returns the first match, so if car ids repeat,
        // the earliest entry in list order wins.
        for (ViolationOutline vo : getAll()) {
            if (carId.equals(vo.getCarId()))
                return vo;
        }
        return null;
    }

}
