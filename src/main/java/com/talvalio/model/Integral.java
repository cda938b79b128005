package com.talvalio.model;

import java.io.Serializable;

/**
 * 用户积分 (points.getTotalPoints 的 totalPoints / totalPointsTip).
 */
public class Integral implements Serializable {

    private static final long serialVersionUID = -7737820014468270417L;

    /** 积分总数 */
    public String totalIntegral;
    /** 积分提示 */
    public String totalIntegralTip;
}
