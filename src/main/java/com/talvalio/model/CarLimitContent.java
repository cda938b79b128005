package com.talvalio.model;

import java.io.Serializable;

/**
 * 一辆车的限行情况 (car.queryCarLimitInfo 的 carList 项).
 */
public class CarLimitContent implements Serializable {

    private static final long serialVersionUID = -1349082775461382104L;

    public String carNumber;
    /**
     * 自查询日起逐日的限行标记, "1" 为当天限行, 其它为不限行;
     * 以逗号分隔 ("1,0,0,0,1,0,0") 或连写 ("1000100").
     */
    public String limitTail;
}
