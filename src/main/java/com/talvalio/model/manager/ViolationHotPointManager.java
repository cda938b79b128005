/*
 * Static pass-through that replaces or reads the full list of violation hot points through
 * ViolationHotPointDao.
 */
package com.talvalio.model.manager;

import com.talvalio.database.dao.ViolationHotPointDao;
import com.talvalio.model.entity.ViolationHotPoint;

import java.util.List;

public class ViolationHotPointManager {
    public static boolean reset(List<ViolationHotPoint> phs) {
        return ViolationHotPointDao.reset(phs);
    }

    public static List<ViolationHotPoint> getAll() {
        return ViolationHotPointDao.getAll();
    }
}
