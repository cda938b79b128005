package com.talvalio.model;

import java.io.Serializable;
import java.util.List;

/**
 * 城市限行查询结果: 城市, 每辆车的限行情况和限行说明.
 */
public class CarLimitResult implements Serializable {

    private static final long serialVersionUID = 4785260385714092216L;

    public String cityName;
    public List<CarLimitContent> limitContent;
    public List<CarLimitComment> limitComment;
}
