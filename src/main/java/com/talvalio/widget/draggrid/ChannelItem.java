package com.talvalio.widget.draggrid;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 频道网格中的一项, 存于 ChannelItem 表, 按 resource_id 列查找.
 */
@DatabaseTable(tableName = "ChannelItem")
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = 2420601659610578041L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "resource_id")
    private int resourceId;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
