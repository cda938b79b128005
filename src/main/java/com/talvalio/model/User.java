/*
 * Holds the signed-in user's profile as an ORMLite row, plus a device identifier that lives only
 * in memory. Most profile fields are plain get/set pairs. getAccountId passes the value through
 * StringUtil.nullToEmpty, and getDeviceId fills in the device id lazily, but only once
 * READ_PHONE_STATE has been granted. The class is Serializable and Cloneable: clone gives a
 * field-by-field copy, and toString masks the password.
 */
package com.talvalio.model;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.drarinor.applib.utils.DeviceUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.MainApplication;
import com.talvalio.common.range.CertificateStatus;

import java.io.Serializable;

@DatabaseTable(tableName = "User")
public class User implements Serializable, Cloneable {

    private static final long serialVersionUID = 5021646907965731364L;
    private static final String TAG = User.class.getSimpleName();

    public static final String COLUMN_ID = "id";
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id = 1; // 这个主键ID默认为1，只有一个用户在运行

    public static final String COLUMN_ACCOUNT_ID = "account_id";
    @DatabaseField(columnName = COLUMN_ACCOUNT_ID)
    private String accountId;  // 用户账号ID

    public static final String COLUMN_PASSWORD = "password";
    @DatabaseField(columnName = COLUMN_PASSWORD)
    private String password;   // 用户密码

    public static final String COLUMN_NAME = "user_name";
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;  //用户名称

    public static final String COLUMN_SEX = "user_sex";
    @DatabaseField(columnName = COLUMN_SEX)
    private String sex;  //用户性别

    public static final String COLUMN_BIRTHDAY = "user_birthday";
    @DatabaseField(columnName = COLUMN_BIRTHDAY)
    private String birthday;  //用户生日

    public static final String COLUMN_LOCATION = "user_location";
    @DatabaseField(columnName = COLUMN_LOCATION)
    private String location; //用户地址

    public static final String COLUMN_COMMENT = "user_comment";
    @DatabaseField(columnName = COLUMN_COMMENT)
    private String comment; // 用户签名

    public static final String COLUMN_PHONE = "user_phone";
    @DatabaseField(columnName = COLUMN_PHONE)
    private String phone;   // 电话号码

    public static final String COLUMN_IMAGE = "user_image";
    @DatabaseField(columnName = COLUMN_IMAGE)
    private String image;

    public static final String COLUMN_CERTIFICATESTATUS = "user_certificate_status";
    /**
     * ORMLite stores an enum by its constant name by default, so renaming a CertificateStatus
     * constant leaves stored rows that hold the old name unable to map back.
     */
    @DatabaseField(columnName = COLUMN_CERTIFICATESTATUS)
    private CertificateStatus certificateStatus;  // 用户证书状态

    public static final String COLUMN_COUPONTIP = "couponTip";

    @DatabaseField(columnName = COLUMN_COUPONTIP)
    private String couponTip;

    public static final String COLUMN_HAS_PASSWORD = "hasPassword"; // true是设置了密码，false是没有设置密码

    @DatabaseField(columnName = COLUMN_HAS_PASSWORD)
    private String hasPassword;

    /**
     * Has no DatabaseField, so it is never written to the table; it is set by the one-argument
     * constructor or looked up by getDeviceId.
     */
    private String deviceId;   // 设备ID

    /**
     * No-argument constructor that ORMLite needs to build instances when it loads rows.
     */
    public User() {
    }

    /**
     * With a non-empty id passed here, getDeviceId returns it directly and skips the permission
     * check.
     */
    public User(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Routed through StringUtil.nullToEmpty, while the other profile getters return their fields
     * unchanged.
     */
    public String getAccountId() {
        return StringUtil.nullToEmpty(accountId);
    }

    public String getDeviceId() {
        // Fetches only when the cached id is empty. DeviceUtils.getDeviceId runs on every such
        // call, but its result is kept only when the permission is granted. Otherwise deviceId
        // stays as it was, possibly null, and the next call tries again, so a permission granted
        // later is picked up.
        if (TextUtils.isEmpty(deviceId)) {
            boolean isGranted = ContextCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            String deviceIdTemp = DeviceUtils.getDeviceId();
            if (isGranted) { // 前提需要拥有读取手机信息的权限
                deviceId = deviceIdTemp;
            }
        }
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(String hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

    public void setCertificateStatus(CertificateStatus certificateStatus) {
        this.certificateStatus = certificateStatus;
    }

    public void setCouponTip(String couponTip) {
        this.couponTip = couponTip;
    }

    public String getCouponTip() {
        return couponTip;
    }

    @Override
    public User clone() {
        User user;
        try {
            user = (User) super.clone();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            user = new User();
        }
        return user;
    }

    @Override
    public String toString() {
        // A non-null password prints as six asterisks and a null one as null; hasPassword is not
        // printed.
        return "User [accountId=" + accountId + ", deviceId=" + deviceId
                + ", password=" + (password == null ? null : "******") + ", name=" + name + ", sex=" + sex
                + ", birthday=" + birthday + ", location=" + location
                + ", comment=" + comment + ", phone=" + phone
                + ", image=" + image + ", certificateStatus=" + certificateStatus + ", couponTip=" + couponTip + "]";
    }
}
