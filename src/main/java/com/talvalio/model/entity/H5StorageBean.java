package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * H5 页面的键值存储 (localStorage 命令), 存于 H5 库的 H5StorageBean 表, 以 h5Key 为主键.
 */
@DatabaseTable(tableName = "H5StorageBean")
public class H5StorageBean implements Serializable {

    private static final long serialVersionUID = 6792449666247636676L;

    @DatabaseField(columnName = "h5Key", id = true)
    private String h5Key;
    @DatabaseField(columnName = "h5Value")
    private String h5Value;

    public String getH5Key() {
        return h5Key;
    }

    public void setH5Key(String h5Key) {
        this.h5Key = h5Key;
    }

    public String getH5Value() {
        return h5Value;
    }

    public void setH5Value(String h5Value) {
        this.h5Value = h5Value;
    }
}
