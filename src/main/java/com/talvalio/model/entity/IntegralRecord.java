package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 积分记录 (points.getPointsHistoryList 的 pointsHistoryList 项), 存于 IntegralRecord 表.
 */
@DatabaseTable(tableName = "IntegralRecord")
public class IntegralRecord implements Serializable {

    private static final long serialVersionUID = 1124116731214851130L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "pointsContent")
    private String pointsContent;
    @DatabaseField(columnName = "pointsTime")
    private String pointsTime;
    @DatabaseField(columnName = "pointsTip")
    private String pointsTip;
}
