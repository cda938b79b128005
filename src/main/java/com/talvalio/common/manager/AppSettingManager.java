/*
 * Finds the app setting whose code equals a label read from string resources. It searches three
 * model groups in a fixed order and returns null when none matches. A later group is searched only
 * when the earlier groups had no match.
 */
package com.talvalio.common.manager;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.manager.AppSettingModelManager;

import java.util.ArrayList;
import java.util.List;

public class AppSettingManager {

    /**
     * 文书代缴的Model
     */
    static public AppSettingModel getShowWenShuDaiJiaoModel() {
        // The label is localized, and comparisons with model codes are exact and case-sensitive.
        String searchString = MainApplication.getStringById(R.string.wen_shu_dai_jiao_entry_lable);
        AppSettingModel result = null;
        boolean hasFound = false;
        List<AppSettingModel> appSettingModels = AppSettingModelManager
                .getModelByModelId("32");
        // There is no break, so if one group holds several matches, the last match in that group
        // wins.
        for (AppSettingModel model : appSettingModels) {
            if (searchString.equals(model.getCode())) {
                result = model;
                hasFound = true;
            }
        }
        // The second group is consulted only when the first group had no match.
        if (!hasFound) {
            List<AppSettingModel> navigatiionBottom = AppSettingModelManager.getModelByModelId
                    ("31");
            for (AppSettingModel model : navigatiionBottom) {
                if (searchString.equals(model.getCode())) {
                    result = model;
                    hasFound = true;
                }
            }
        }

        // Third and last group; if it also fails, result stays null.
        if (!hasFound) {
            appSettingModels = AppSettingModelManager
                    .getModelByModelId("10");
            for (AppSettingModel model : appSettingModels) {
                if (searchString.equals(model.getCode())) {
                    result = model;
                    hasFound = true;
                }
            }
        }
        return hasFound ? result : null;
    }
}
