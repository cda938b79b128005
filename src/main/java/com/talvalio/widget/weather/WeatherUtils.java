/*
 * Holds weather display helpers: a mapper from a weather description to a drawable id, and an
 * asynchronous fetch that runs ThirdPartyNetManager.getWeather on a new thread and delivers a
 * successful result to a callback on the activity's UI thread.
 */
package com.talvalio.widget.weather;

import android.app.Activity;
import android.text.TextUtils;

import com.talvalio.R;
import com.talvalio.http.network.ThirdPartyNetManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.widget.weather.forcastf.ForcastFResult;

public class WeatherUtils {
	
	public static final int IMAGE_OVERCAST = R.drawable.ic_launcher;
	public static final int IMAGE_CLOWDY = R.drawable.ic_launcher;
	public static final int IMAGE_SUNNY = R.drawable.ic_launcher;
	public static final int IMAGE_THUNDER = R.drawable.ic_launcher;
	public static final int IMAGE_SNOW_HEAVY = R.drawable.ic_launcher;
	public static final int IMAGE_SNOW_LIGHT = R.drawable.ic_launcher;
	public static final int IMAGE_RAINY_HEAVY = R.drawable.ic_launcher;
	public static final int IMAGE_RAINY_LIGHT = R.drawable.ic_launcher;
	public static final int IMAGE_RAINY_SNOW = R.drawable.ic_launcher;
	
	@Deprecated
	public static final int getWeatherImageResourceId(String weather){
		
		// For a changing forecast joined by 转, only the part before it is matched; an input
		// starting with 转 becomes empty and takes the default branch.
		if(!TextUtils.isEmpty(weather) && weather.contains("转")){
			weather = weather.substring(0, weather.indexOf("转"));
		}
		
		if(TextUtils.isEmpty(weather)){
			return R.drawable.ic_launcher;
		}
		
		// Checks run in this order, so a text containing both 雨 and 雷, such as 雷阵雨, lands in the
		// rain branch and never reaches the 雷 check.
		if(weather.contains("晴")){
			return R.drawable.ic_launcher;
		}else if(weather.contains("雨")){
			if(weather.contains("小雨") || weather.contains("阵雨")){
				return R.drawable.ic_launcher;
			}else if(weather.contains("大雨")){
				return R.drawable.ic_launcher;
			}else if(weather.contains("雨夹雪")){
				return R.drawable.ic_launcher;
			}else{
				return R.drawable.ic_launcher;
			}
		}else if(weather.contains("雪")){
			if(weather.contains("小雪")){
				return R.drawable.ic_launcher;
			}else if(weather.contains("大雪")){
				return R.drawable.ic_launcher;
			}else{
				return R.drawable.ic_launcher;
			}
		}else if(weather.contains("阴")){
			return R.drawable.ic_launcher;
		}else if(weather.contains("云")){
			return R.drawable.ic_launcher;
		}else if(weather.contains("雷")){
			return R.drawable.ic_launcher;
		}
		
		return R.drawable.ic_launcher;
	}
	
	public static void getTemperature(final Activity activity, final GetWeatherCallback callback, final String city) {
		
		// Returns without any callback when the main activity is not running, the activity is null
		// or finishing, or no callback is given.
		if(!MainActivity.isRunning){
			return;
		}
		
		if (activity == null || activity.isFinishing() || callback == null) {
			return;
		}
		new Thread() {
			public void run() {
				
				ForcastFResult forcastFResult = ThirdPartyNetManager.getWeather(city);
				// A null fetch result sends nothing, so the callback only ever sees SUCCESSED from
				// this path; the city is set on the result before delivery.
				if(forcastFResult != null){
					forcastFResult.setCity(city);
					updateActivityViews(activity, GetWeatherCallback.Status.SUCCESSED, callback, forcastFResult);
				}
			};
		}.start();
	}
	
	private static void updateActivityViews(Activity activity, final GetWeatherCallback.Status status, final GetWeatherCallback callback, final ForcastFResult forcastFResult){
		// Posts to the UI thread so the callback may touch views; the activity is not rechecked
		// for finishing when it runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.callback(status, forcastFResult);
				
			}
		});
		
	}
	
	public interface GetWeatherCallback {
		
		public enum Status{
			GETTING,
			SUCCESSED,
			FAILED
		}
		
		public void callback(Status status,
				ForcastFResult weatherResult);
		
	}
}
