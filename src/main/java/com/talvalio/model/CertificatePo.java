package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.common.range.CertificateStatus;

import java.io.Serializable;

/**
 * 证件(驾驶证)记录, 存于 CertificatePo 表, 按 certificate_code 列查询;
 * 图片 (Base64) 存于图片缓存, 库中 imageString 为空.
 */
@DatabaseTable(tableName = "CertificatePo")
public class CertificatePo implements Serializable {

    private static final long serialVersionUID = 4123786320997763891L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "certificate_code")
    private String certificateCode;
    @DatabaseField(columnName = "image_string")
    private String imageString;
    @DatabaseField(columnName = "status")
    private CertificateStatus status;

    public String getCertificateCode() {
        return certificateCode;
    }

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public CertificateStatus getStatus() {
        return status;
    }

    public void setStatus(CertificateStatus status) {
        this.status = status;
    }
}
