/*
 * Describes one input item a server asks for when an order is added. Its fixed propertyName key is
 * checked by the is* predicates to pick the kind of field or document photo. The length limits and
 * the required rule arrive as strings and are turned into usable values on read.
 */
package com.talvalio.model;

import com.drarinor.applib.utils.CastUtil;

import java.io.Serializable;

/**
 * 添加订单所需的材料项，由 propertyName 区分材料类型
 */
public class AddOrderMaterial implements Serializable {

    /**
     * These four keys mark photo pages of the two licence documents and are shared with the
     * matching is* checks.
     */
    public static final String PROPERTY_NAME_XSZ_HOME_PAGE = "DrivingLicense";
    public static final String PROPERTY_NAME_XSZ_SECOND_PAGE = "DrivingSecondLicense";
    public static final String PROPERTY_NAME_JSZ_HOME_PAGE = "MajorViolation";
    public static final String PROPERTY_NAME_JSZ_SECOND_PAGE = "MajorSecondViolation";

    /**
     * Any value other than "0", null included, makes the item required, as isRequire shows.
     */
    private String rule; // "0"：非必须，其他：必须
    private String minLength; // 最小长度
    private String maxLength; // 最大长度
    public String propertyName; // 参数名称
    public String tip;
    public String value;

    /**
     * Limits are stored as strings. A missing or non-numeric value falls back to the default
     * passed to CastUtil.cast, which is 1 for the minimum and 100 for the maximum.
     */
    public int getMin() {
        return CastUtil.cast(minLength, 1);
    }

    public int getMax() {
        return CastUtil.cast(maxLength, 100);
    }

    /**
     * Each predicate compares propertyName with one fixed server key, so a null propertyName makes
     * all of them false.
     */
    public boolean isEngineNumber() {
        return "CarDriveLen".equals(propertyName);
    }

    public boolean isCarCode() {
        return "CarCodeLen".equals(propertyName);
    }

    public boolean isJszTiaoXingMa() {
        return "JiaShiZhengTiaoXingMaLen".equals(propertyName);
    }

    public boolean isXszDangAnBianHao() {
        return "XingShiZhengHaoLen".equals(propertyName);
    }

    public boolean isXszTiaoXingMa() {
        return "TiaoXingMaLen".equals(propertyName);
    }

    public boolean isCarRegisterPhoneNumber() {
        return "CarOwnerPhoneLen".equals(propertyName);
    }

    public boolean isXszHomePage() {
        return PROPERTY_NAME_XSZ_HOME_PAGE.equals(propertyName);
    }

    public boolean isXszSecondPage() {
        return PROPERTY_NAME_XSZ_SECOND_PAGE.equals(propertyName);
    }

    public boolean isJszHomePage() {
        return PROPERTY_NAME_JSZ_HOME_PAGE.equals(propertyName);
    }

    public boolean isJszSecondPage() {
        return PROPERTY_NAME_JSZ_SECOND_PAGE.equals(propertyName);
    }

    public boolean isOwnerName() {
        return "CarOwnerLen".equals(propertyName);
    }

    public boolean isOwnerCellphone() {
        return "FilePhoneLen".equals(propertyName);
    }

    public boolean isJszNumber() {
        return "JashiZhengHaoLen".equals(propertyName);
    }

    public boolean isJszDangAnBianHao() {
        return "DanganBianHaoLen".equals(propertyName);
    }

    public boolean isCheliangZhengShu() {
        return "CheliangZhengShuLen".equals(propertyName);
    }

    public boolean isRequire() {
        return !"0".equals(rule);
    }

}
