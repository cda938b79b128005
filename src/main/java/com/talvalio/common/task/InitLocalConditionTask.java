package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.common.manager.ConditionManager;
import com.talvalio.model.Province;

import java.util.List;

/**
 * Seeds the province data from the bundled local copy, but only when the database has none yet.
 */
public class InitLocalConditionTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        List<Province> provinces = ConditionManager.getProvinces();
        // A null list and an empty list both count as no data; a non-empty list is left as it is.
        if (provinces == null || provinces.size() == 0) {
            ConditionManager.getAndResetLocalizedDataIntoDatabase();
        }
        return null;
    }
}
