package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.ViolationNetManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;

import java.util.ArrayList;
import java.util.List;

/**
 * strings[0] is the event tag and is required. An optional non-empty strings[1] limits the query
 * to that one car id; otherwise every stored car is queried.
 */
public class LoadCarsViolationOutlineTask extends AsyncTask<String, Integer, Object> {
    public final static String TAG = "LoadCarsViolationOutlineTask";
    public static boolean isLoading = false;
    private String eventTag = "";

    @Override
    protected void onPreExecute() {
        isLoading = true;
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(String... strings) {
        eventTag = strings[0];

        List<String> carIds = new ArrayList<>();
        // True only on the all-cars path, and passed on to getCarsViolationOutlineSerial.
        boolean isCarsCity = false;

        if (strings.length > 1 && !TextUtils.isEmpty(strings[1])) {
            String carId = strings[1];
            carIds.add(carId);
        } else {
            List<Car> carList = CarManager.getCars();
            for (Car car : carList) {
                carIds.add(car.getCarId());
            }
            isCarsCity = true;
        }

        Object outline = null;

        if (carIds.size() > 0) {
            try {
                outline = ViolationNetManager.getCarsViolationOutlineSerial(carIds, isCarsCity);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        } else if (isCarsCity) {
            ViolationOutlineManager.reset(new ArrayList<>());
        }

        return outline;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Cleared before the event is posted, so listeners already see loading as finished.
        isLoading = false;

        if (!TextUtils.isEmpty(eventTag)) {
            MyEvent event = new MyEvent();
            event.setData("violationOutlines", result);
            event.setEventId(eventTag);
            EventUtil.sendEvent(event, false);
        }

        super.onPostExecute(result);
    }
}
