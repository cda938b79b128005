package com.talvalio.model.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.talvalio.database.dao.CarDao;
import com.talvalio.model.entity.Car;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 用户车辆的本地缓存 (Car 表, 主键 car_id). 失败只记日志.
 */
public class CarManager {

    private static final String TAG = "CarManager";

    /**
     * 所有车辆, 按写入顺序; 出错时为空列表
     */
    @NonNull
    public static List<Car> getCars() {
        List<Car> cars = null;
        try {
            cars = CarDao.getInstance().queryAllRecords(Car.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "A Exception occur when getCars by ormlite", e);
        }
        return cars == null ? new ArrayList<Car>() : cars;
    }

    /**
     * 以服务器返回的车辆列表替换本地缓存; null 视为空列表
     */
    public static boolean resetCars(List<Car> cars) {
        try {
            CarDao.getInstance().resetTable(Car.class, cars == null ? new ArrayList<Car>() : cars);
            return true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when resetCars by ormlite", e);
        }
        return false;
    }

    /**
     * 按 carId 查找, 没有或出错时返回 null
     */
    @Nullable
    public static Car getCarReturnNull(String carId) {
        if (TextUtils.isEmpty(carId)) {
            return null;
        }
        try {
            return CarDao.getInstance().queryById(carId, Car.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when getCarReturnNull by ormlite", e);
        }
        return null;
    }

    /**
     * 按车牌查找, 没有或出错时返回 null
     */
    @Nullable
    public static Car getCar(String carNumber) {
        List<Car> cars = getCarsByCarNumber(carNumber);
        return cars.size() > 0 ? cars.get(0) : null;
    }

    /**
     * 车牌对应的 carId, 没有时为空串
     */
    @NonNull
    public static String getCarIdByCarNumber(String carNumber) {
        Car car = getCar(carNumber);
        return car == null || car.getCarId() == null ? "" : car.getCarId();
    }

    /**
     * 所有车牌, 以英文逗号分隔; 没有车辆时为空串
     */
    @NonNull
    public static String getCarNumbers() {
        StringBuilder sb = new StringBuilder();
        for (Car car : getCars()) {
            if (TextUtils.isEmpty(car.getCarnumber())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(car.getCarnumber());
        }
        return sb.toString();
    }

    /**
     * 保存一辆车. 同车牌但 carId 不同的旧记录(如服务器新分配了 carId)一并删除.
     */
    public static boolean updateCar(final Car car) {
        if (car == null || TextUtils.isEmpty(car.getCarId())) {
            return false;
        }
        try {
            return CarDao.getInstance().excuteInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Car old : getCarsByCarNumber(car.getCarnumber())) {
                        if (!car.getCarId().equals(old.getCarId())) {
                            CarDao.getInstance().delete(old);
                        }
                    }
                    CarDao.getInstance().addOrUpdate(car);
                    return true;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when updateCar by ormlite", e);
        }
        return false;
    }

    @NonNull
    private static List<Car> getCarsByCarNumber(String carNumber) {
        List<Car> cars = null;
        if (!TextUtils.isEmpty(carNumber)) {
            try {
                QueryBuilder<Car, String> builder = CarDao.getInstance().queryBuilder(Car.class);
                builder.where().eq(Car.COLUMN_CARNUMBER, new SelectArg(carNumber));
                cars = builder.query();
            } catch (SQLException e) {
                LogUtils.e(TAG, "A Exception occur when query car by car number", e);
            }
        }
        return cars == null ? new ArrayList<Car>() : cars;
    }
}
