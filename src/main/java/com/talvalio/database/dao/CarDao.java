/*
 * Gives Car rows a lazily created singleton DAO and a helper that inserts a list of cars.
 */
package com.talvalio.database.dao;

import com.talvalio.model.entity.Car;

import java.sql.SQLException;
import java.util.List;

public class CarDao extends BaseDao<Car> {

    private static volatile CarDao instance;

    public static BaseDao<Car> getInstance() {
        if (instance == null) {
            synchronized (CarDao.class){
                if (instance == null){
                    instance = new CarDao();
                }
            }
        }
        return instance;
    }

    /**
     * Each car is added on its own, outside a transaction, so a failing insert is printed and
     * skipped while cars already added stay stored.
     */
    public static void updateCars(List<Car> cars){
        for (Car car : cars) {
            try {
                getInstance().add(car);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
