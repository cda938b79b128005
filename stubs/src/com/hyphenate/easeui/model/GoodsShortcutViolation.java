// Stand-in for the EaseUI (Hyphenate chat UI) library's GoodsShortcutViolation, in the customised form the app
// uses: the violation summary offered as a quick message in a chat (all values as strings).
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class GoodsShortcutViolation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String actionUrl;
    private String shareMsgJumpUrl;
    private String shareId;
    private String carId;
    private String carNumber;
    private String violationCount;
    private String fine;
    private String deductPoints;

    public void setType(String type) {
        this.type = type;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setShareMsgJumpUrl(String shareMsgJumpUrl) {
        this.shareMsgJumpUrl = shareMsgJumpUrl;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setViolationCount(String violationCount) {
        this.violationCount = violationCount;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public void setDeductPoints(String deductPoints) {
        this.deductPoints = deductPoints;
    }
}
