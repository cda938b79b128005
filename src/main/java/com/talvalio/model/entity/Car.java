/*
 * ORMLite entity for a saved vehicle, keyed by a car id the caller supplies, and also Serializable
 * with a fixed serialVersionUID. Most columns are plain strings. The car model is kept as JSON
 * text and converted with AppUtils.genGson on every get and set, and the certificate status is
 * stored as a CertificateStatus value. Helper methods format the plate number for display,
 * upper-case it on write, read the notice flag with a "0" default, and compare two cars on their
 * user-entered details.
 */
package com.talvalio.model.entity;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.common.range.CertificateStatus;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.util.CommonUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "Car")
public class Car implements Serializable {

    /**
     * Java serialization checks this value when reading, so changing it makes instances written
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -6657651949558839899L;
    public static final String COLUMN_ENGINENUMBER = "engine_number";
    public static final String COLUMN_CARNUMBER = "car_number";
    public static final String COLUMN_CARID = "car_id";
    public static final String COLUMN_CARCODE = "car_code";

    public static final String COLUMN_CAR_MODEL = "carModel";
    public static final String COLUMN_VEHICLE_LICENSE_FIRST_IMG_URL = "vehicle_license_first_img_uRL";
    public static final String COLUMN_VEHICLE_LICENSE_SECOND_IMG_URL = "vehicleLicenseSecondImgURL";
    public static final String COLUMN_ADD_TIME = "add_time";

    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    /**
     * Stored as JSON text, not as a CarModel column. A new Car starts with the serialized result
     * of CarModelSelectManager.genOtherCarModel(), so a freshly constructed car already has a
     * model.
     */
    @DatabaseField(columnName = COLUMN_CAR_MODEL)
    private String carModel = AppUtils.genGson().toJson(CarModelSelectManager.genOtherCarModel(), CarModel.class);

    /**
     * Text values "1" and "2" declared for callers; the is_car_correct column itself is the
     * boolean isCarCorrect below.
     */
    public static final String CAR_CORRECT = "1";
    public static final String CAR_ERROR = "2";

    public static final String COLUMN_OWNERPHONE = "owner_phone";
    public static final String COLUMN_CERTIFICATE_STATUS = "certificate_status";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_CARTYPE = "car_type";
    public static final String COLUMN_IS_CAR_CORRECT = "is_car_correct";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_NOTICE_FLAG = "notice_flag";
    /**
     * id = true makes carId the primary key without generation, so it must be set before the row
     * is created, and two cars with the same id refer to the same row.
     */
    @DatabaseField(columnName = COLUMN_CARID, id = true)
    private String carId;
    @DatabaseField(columnName = COLUMN_CARTYPE)
    private String cartype;
    @DatabaseField(columnName = COLUMN_CARNUMBER)
    private String carnumber;
    @DatabaseField(columnName = COLUMN_CARCODE)
    private String carcode;
    @DatabaseField(columnName = COLUMN_ENGINENUMBER)
    private String enginenumber;
    @DatabaseField(columnName = COLUMN_REMARK)
    private String remark;
    @DatabaseField(columnName = COLUMN_OWNERPHONE)
    private String ownerphone;
    /**
     * Without columnName, ORMLite uses the field name, channel, as the column name.
     */
    @DatabaseField
    private String channel;
    /**
     * 证件核查状态
     */
    @DatabaseField(columnName = COLUMN_CERTIFICATE_STATUS)
    private CertificateStatus certificateStatus;

    @DatabaseField(columnName = COLUMN_UPDATE_TIME)
    private String updateTime;

    @DatabaseField(columnName = COLUMN_ADD_TIME)
    private String addTime;

    @DatabaseField(columnName = COLUMN_IS_CAR_CORRECT)
    private boolean isCarCorrect;

    @DatabaseField(columnName = COLUMN_VEHICLE_LICENSE_FIRST_IMG_URL)
    private String vehicleLicenseFirstImgURL;
    @DatabaseField(columnName = COLUMN_VEHICLE_LICENSE_SECOND_IMG_URL)
    private String vehicleLicenseSecondImgURL;

    /**
     * 开关状态，1为开,0或者其他为关
     */
    @DatabaseField(columnName = COLUMN_NOTICE_FLAG)
    private String noticeFlag;

    /**
     * 手机号
     */
    @DatabaseField(columnName = COLUMN_PHONE_NUMBER)
    private String phoneNumber;


    public String getCarId() {
        return this.carId;
    }

    /**
     * Deserializes on every call, so each call returns a new CarModel; edits to the returned
     * object are lost unless it is passed back through setCarModel.
     */
    public CarModel getCarModel() {
        return AppUtils.genGson().fromJson(carModel, CarModel.class);
    }
    public void setCarModel(CarModel carModel) {
        this.carModel = AppUtils.genGson().toJson(carModel, CarModel.class);
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCartype() {
        return this.cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getCarnumber() {
        return this.carnumber;
    }

    /**
     * Formats this car's stored plate with the static helper below.
     */
    public String getCarNumberForDisp() {
        return getCarNumberForDisp(this.carnumber);
    }

    /**
     * Null, empty and one- or two-character plates are returned unchanged; longer ones get a space
     * after the second character, e.g. "AB12345" becomes "AB 12345".
     */
    public static String getCarNumberForDisp(String carNumber) {
        if (TextUtils.isEmpty(carNumber) || carNumber.length() <= 2) {
            return carNumber;
        }
        return fomatCarNumber(carNumber);
    }

    /**
     * Splits after the first two characters with no length check, so callers must pass a non-null
     * string of at least two characters; getCarNumberForDisp ensures this before calling it.
     */
    public static String fomatCarNumber(String carNumber) {
        return carNumber.substring(0, 2) + " " + carNumber.substring(2, carNumber.length());

    }

    /**
     * Upper-cases every non-null plate so the stored value, and the comparison in isEquals, do not
     * depend on the case it was typed in; null is kept as null.
     */
    public void setCarnumber(String carnumber) {
        if (carnumber == null) {
            this.carnumber = carnumber;
        } else {
            this.carnumber = carnumber.toUpperCase();
        }
    }

    public String getCarcode() {
        return this.carcode;
    }

    public void setCarcode(String carcode) {
        this.carcode = carcode;
    }

    public String getEnginenumber() {
        return this.enginenumber;
    }

    public void setEnginenumber(String enginenumber) {
        this.enginenumber = enginenumber;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOwnerphone() {
        return this.ownerphone;
    }

    public void setOwnerphone(String ownerphone) {
        this.ownerphone = ownerphone;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

    public void setCertificateStatus(CertificateStatus certificateStatus) {
        this.certificateStatus = certificateStatus;
    }

    public boolean isCarCorrect() {
        return this.isCarCorrect;
    }

    public void setCarCorrect(boolean isCarCorrect) {

        this.isCarCorrect = isCarCorrect;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {

        this.updateTime = updateTime;
    }

    /**
     * A null or empty flag reads as "0"; any other value is returned exactly as stored.
     */
    public String getNoticeFlag() {
        return TextUtils.isEmpty(this.noticeFlag) ? "0" : this.noticeFlag;
    }

    public void setNoticeFlag(String notice) {
        this.noticeFlag = notice;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {

        this.phoneNumber = phoneNumber;
    }

    /**
     * Reads the raw field rather than getNoticeFlag, so only exactly "1" counts as enabled; null,
     * "0" and any other text do not.
     */
    public boolean isOpenedPush() {
        return "1".equals(this.noticeFlag);
    }


    /**
     * Two cars match when plate, code, engine number, remark and car model agree; carId, phone
     * numbers, certificate status and timestamps are ignored, and a null argument gives false. The
     * model check parses the JSON of both cars, this car's twice, and relies on CarModel.equals.
     */
    public boolean isEquals(Car car) {
        return car != null
                && CommonUtils.isEquals(this.carnumber, car.getCarnumber())
                && CommonUtils.isEquals(this.carcode, car.getCarcode())
                && CommonUtils.isEquals(this.enginenumber, car.getEnginenumber())
                && CommonUtils.isEquals(this.remark, car.getRemark())
                && (getCarModel() != null ? getCarModel().equals(car.getCarModel()) : car.getCarModel() == null);
    }

    public String getVehicleLicenseFirstImgURL() {
        return vehicleLicenseFirstImgURL;
    }

    public void setVehicleLicenseFirstImgURL(String vehicleLicenseFirstImgURL) {
        this.vehicleLicenseFirstImgURL = vehicleLicenseFirstImgURL;
    }

    public String getVehicleLicenseSecondImgURL() {
        return vehicleLicenseSecondImgURL;
    }

    public void setVehicleLicenseSecondImgURL(String vehicleLicenseSecondImgURL) {
        this.vehicleLicenseSecondImgURL = vehicleLicenseSecondImgURL;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Includes the car model as its stored JSON text, not as a parsed object.
     */
    @Override
    public String toString() {
        return "Car{" +
                "carId='" + carId + '\'' +
                ", cartype='" + cartype + '\'' +
                ", carnumber='" + carnumber + '\'' +
                ", carcode='" + carcode + '\'' +
                ", enginenumber='" + enginenumber + '\'' +
                ", remark='" + remark + '\'' +
                ", ownerphone='" + ownerphone + '\'' +
                ", channel='" + channel + '\'' +
                ", certificateStatus=" + certificateStatus +
                ", carModel='" + carModel + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", addTime=" + addTime +
                ", isCarCorrect=" + isCarCorrect +
                ", vehicleLicenseFirstImgURL='" + vehicleLicenseFirstImgURL + '\'' +
                ", vehicleLicenseSecondImgURL='" + vehicleLicenseSecondImgURL + '\'' +
                ", noticeFlag='" + noticeFlag + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
