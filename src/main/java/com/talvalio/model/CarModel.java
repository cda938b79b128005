package com.talvalio.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 车型 (car.queryCarModelList 的 modelList 项, 或车辆列表中的 carModel).
 * 缓存于 CarModel 表, 以 brand / modelId 列查询; 车辆中以 Gson JSON 保存 (Car.carModel).
 * "其他" 车型的 modelId 为 "-1".
 */
@DatabaseTable(tableName = "CarModel")
public class CarModel implements Serializable {

    private static final long serialVersionUID = -6181537640524770832L;

    public static final String COLUMN_BRAND = "brand";
    public static final String COLUMN_MODEL_ID = "modelId";

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = COLUMN_MODEL_ID)
    private String modelId;
    /** 品牌; 按品牌缓存的车型中为品牌编码 */
    @DatabaseField(columnName = COLUMN_BRAND)
    private String brand;
    @DatabaseField(columnName = "brandCode")
    private String brandCode;
    /** 车系 */
    @DatabaseField(columnName = "brandType")
    private String brandType;
    @DatabaseField(columnName = "brandTypeCode")
    private String brandTypeCode;
    @DatabaseField(columnName = "model")
    private String model;
    @DatabaseField(columnName = "modelCode")
    private String modelCode;
    @DatabaseField(columnName = "productID")
    private String productID;
    @DatabaseField(columnName = "imgUrl")
    private String imgUrl;
    @DatabaseField(columnName = "timeStampServer")
    private String timeStampServer;
    @DatabaseField(columnName = "timeStampLocal")
    private String timeStampLocal;
    @DatabaseField(columnName = "field1")
    private String field1;
    @DatabaseField(columnName = "logoUrl")
    private String logoUrl;
    /** 车系加车型的完整名称, 如 "奥迪A4L 2016款 35 TFSI" */
    @DatabaseField(columnName = "fullModel")
    private String fullModel;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public void setBrandTypeCode(String brandTypeCode) {
        this.brandTypeCode = brandTypeCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTimeStampServer() {
        return timeStampServer;
    }

    public void setTimeStampServer(String timeStampServer) {
        this.timeStampServer = timeStampServer;
    }

    public String getTimeStampLocal() {
        return timeStampLocal;
    }

    public void setTimeStampLocal(String timeStampLocal) {
        this.timeStampLocal = timeStampLocal;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getFullModel() {
        return fullModel;
    }

    /**
     * 由车系和车型拼出完整名称; 车型名已以车系开头时不再重复车系.
     */
    public void setFullModel(String model, String brandType) {
        String m = model == null ? "" : model.trim();
        String t = brandType == null ? "" : brandType.trim();
        if (TextUtils.isEmpty(t) || m.startsWith(t)) {
            this.fullModel = m;
        } else {
            this.fullModel = (t + " " + m).trim();
        }
    }

    /**
     * 同一车型: 编号、品牌、车系及车型名称都相同 (时间戳与图片不比较).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CarModel)) {
            return false;
        }
        CarModel other = (CarModel) o;
        return TextUtils.equals(modelId, other.modelId)
                && TextUtils.equals(brand, other.brand)
                && TextUtils.equals(brandCode, other.brandCode)
                && TextUtils.equals(brandType, other.brandType)
                && TextUtils.equals(brandTypeCode, other.brandTypeCode)
                && TextUtils.equals(model, other.model)
                && TextUtils.equals(modelCode, other.modelCode);
    }

    @Override
    public int hashCode() {
        int result = modelId != null ? modelId.hashCode() : 0;
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CarModel{modelId='" + modelId + "', brand='" + brand + "', brandType='" + brandType
                + "', model='" + model + "', fullModel='" + fullModel + "'}";
    }
}
