/*
 * Looks up a car by id in the local cache and, if it is missing, forces one network refresh of the
 * car list before looking again, then reports existence to the callback.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;

/**
 * 验证车辆是否存在
 */

public class CheckCarExistTask extends AsyncTask<Void, Void, Car> {
	private String carId = "";

	public CheckCarExistTask(String carId, CheckCarExistCallback callback) {
		this.carId = carId;
		this.callback = callback;
	}

	private CheckCarExistCallback callback;

	@Override
	protected Car doInBackground(Void... params) {
		Car car = CarManager.getCarReturnNull(carId);
		//如果车辆不存在再强制刷新一次缓存
		if (car == null) {
			//网络请求
			CarNetManager.getCarInfoList(true);
			car = CarManager.getCarReturnNull(carId);
		}
		return car;
	}

	@Override
	protected void onPostExecute(Car car) {
		super.onPostExecute(car);

		if(car == null){
			callback.callback(false,car);
		}else{
			callback.callback(true,car);
		}
	}

	public interface CheckCarExistCallback {
		void callback(boolean isExist,Car car);
	}
}
