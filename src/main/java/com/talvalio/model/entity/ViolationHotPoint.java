package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 附近的违章高发点缓存, 存于 ViolationHotPoint 表; distance 为距当前位置的米数.
 */
@DatabaseTable(tableName = "ViolationHotPoint")
public class ViolationHotPoint implements Serializable {

    private static final long serialVersionUID = 3802608278559020132L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "distance")
    private float distance;

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
