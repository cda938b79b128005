package com.talvalio.model;

import java.io.Serializable;
import java.util.List;

/**
 * 添加车辆的省市条件: 各省份及其城市.
 */
public class Condition implements Serializable {

    private static final long serialVersionUID = -5113027561318836425L;

    private List<Province> provinces;

    public Condition(List<Province> provinces) {
        this.provinces = provinces;
    }

    public List<Province> getProvinces() {
        return provinces;
    }
}
