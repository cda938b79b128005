/*
 * Provides CertificatePo records a lazily created, double-checked singleton DAO; every read and
 * write is inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.CertificatePo;

public class CertificateDao extends BaseDao<CertificatePo> {

    private static volatile CertificateDao instance;

    public static BaseDao<CertificatePo> getInstance() {
        if (instance == null) {
            synchronized (CertificateDao.class){
                if (instance == null){
                    instance = new CertificateDao();
                }
            }
        }
        return instance;
    }


}
