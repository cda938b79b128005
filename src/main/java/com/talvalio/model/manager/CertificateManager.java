/*
 * Saves and reads CertificatePo records by certificate code while keeping the image out of the
 * database. Saving decodes the Base64 image string into the image cache under the certificate code
 * and clears the field before the insert. Reading puts the cached image back into the record. Save
 * and status update each run in a DAO transaction and return false only on SQLException.
 */
package com.talvalio.model.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.range.CertificateStatus;
import com.talvalio.database.dao.CertificateDao;
import com.talvalio.model.CertificatePo;
import com.talvalio.util.MyImageCatchUtil;
import com.talvalio.util.PhotoUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CertificateManager{
    public static final String TAG = "CertificateManager";
    /**
     * 保存驾驶证到数据库
     *
     * @param certificatePo
     */
    public static boolean saveCertificate(final CertificatePo certificatePo) {
        // A null record returns false before any database work.
        if (certificatePo == null) {
            return false;
        }
        try {
            CertificateDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Every row with the same "certificate_code" is deleted first, so the insert
                    // below replaces earlier records for this code.
                    map.put("certificate_code", certificatePo.getCertificateCode());
                    List<CertificatePo> dbList = CertificateDao.getInstance().queryByKeyFieldValues(map, CertificatePo.class);
                    if (dbList != null) {
                        for (CertificatePo dbItem : dbList) {
                            CertificateDao.getInstance().delete(dbItem);
                        }
                    }

                    //将驾驶证正本数据放在图片缓存中
                    if (TextUtils.isEmpty(certificatePo.getImageString())) {
                        LogUtils.e(TAG, "return null");
                    } else {
                        // Decode and cache failures are caught here, so they do not end the
                        // transaction; the record is still saved, just without a cached image.
                        try {
                            Bitmap bitmap = PhotoUtil.decodeBase64BmpString(certificatePo.getImageString());
                            if (bitmap != null) {
                                MyImageCatchUtil.savaBitmap(bitmap, certificatePo.getCertificateCode());
                                // recycle frees the bitmap's pixel memory once it has been written
                                // to the cache; the bitmap must not be used afterwards.
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "An error occur when decodeBase64BmpString or savaBitmap", e);
                        }
                        // The field is cleared whether or not caching worked, so the Base64 string
                        // is not stored in the row. This also changes the caller's object.
                        certificatePo.setImageString("");
                    }
                    CertificateDao.getInstance().add(certificatePo);
                    return null;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "Fail to add certificate by ormlite", e);
            return false;
        }
        return true;
    }

    /**
     * 根据证件编号获取驾驶证，图片从图片缓存中读取
     */
    public static CertificatePo getCertificate(String certificateCode) {
        // Returns null when no row matches or when any exception is thrown.
        CertificatePo certificatePo = null;
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("certificate_code", certificateCode);
            List<CertificatePo> dbList = CertificateDao.getInstance().queryByKeyFieldValues(map, CertificatePo.class);
            if (dbList != null && dbList.size() > 0) {
                certificatePo = dbList.get(0);
                // The cache is keyed by the stored certificate code; an empty cache result leaves
                // the image field as it was read from the database.
                String imgae = MyImageCatchUtil.getImageString(certificatePo.getCertificateCode());
                if (!TextUtils.isEmpty(imgae)) {
                    certificatePo.setImageString(imgae);
                }
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "Fail to get certificate with " + certificateCode + "by use ormlite", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "An error occur in getCertificate(String certificateCode)", e);
        }

        return certificatePo;
    }

    /**
     * 更新驾驶证状态，本用于更新当前已上传的驾驶证 认证状态
     * @param status
     */
    public static boolean updateCertificateStatusIfExsist(final String certificateCode, final CertificateStatus status){
        try {
            CertificateDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("certificate_code", certificateCode);
                    List<CertificatePo> dbList = CertificateDao.getInstance().queryByKeyFieldValues(map, CertificatePo.class);
                    // Only the first matching row is updated. A code with no row is not an error,
                    // so the method still returns true.
                    CertificatePo dbCertificate = (dbList != null && dbList.size() > 0) ? dbList.get(0) : null;
                    if(dbCertificate != null) {
                        dbCertificate.setStatus(status);
                        // The image is cleared so the update does not write a Base64 string into
                        // the database.
                        dbCertificate.setImageString("");
                        CertificateDao.getInstance().update(dbCertificate);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "An error occur when updateCertificateStatusIfExsist by ormlite", e);
            return false;
        }
        return true;
    }
}
