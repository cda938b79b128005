package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 当前用户的环信账号, 存于 EaseUser 表 (只存一行), 按 accountId 列查询.
 */
@DatabaseTable(tableName = "EaseUser")
public class EaseUser implements Serializable {

    private static final long serialVersionUID = 129130267263008296L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "accountId")
    private String accountId;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "password")
    private String password;
    @DatabaseField(columnName = "headUrl")
    private String headUrl;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
