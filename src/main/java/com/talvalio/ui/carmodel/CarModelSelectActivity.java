/*
 * Lets the user pick a car model in two steps and returns it to the caller. On start it loads
 * brands into an indexed list, from the network when the local cache is missing or older than a
 * day, otherwise from local storage. Tapping a brand loads its models the same way and slides in a
 * panel of grouped models. A network failure reaches onPostExecuteTaskError, which stores the
 * message and retries from local data. Picking a model, or a brand with no id, ends the screen
 * with result code 1000 and the model's id and full name.
 */
package com.talvalio.ui.carmodel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.manager.TipManager;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListViewImpl;
import com.drarinor.applib.widget.thirdparty.contactlist.IndexScroller;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.http.network.CarModelSelectNetManager;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;
import com.talvalio.model.manager.CarModelSelectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarModelSelectActivity extends BaseActivityAsync
{

	private ContactListViewImpl lvBrand;// 选择品牌列表

	private ExpandableListView elvCarModel;// 选择车型列表

	private RelativeLayout rlCarModel;// 选择车型列表布局 因为碰到增加了动画效果便于控制操作

	private CarBrandSelectAdapter mBrandAdapter;

	private CarModelAdapter mCarModelAdapter;

	private String errMsg;

	private String carId;

	protected String curBrand;

	protected String curBrandId;

	/** 未搜索查询时的品牌车型列表 索引在分组列表中显示 */
	private List<ContactItemInterface> brandList = new ArrayList<ContactItemInterface>();

	private boolean isSearchMode = false;

	public static final int TASK_GET_BRAND_LIST = 10;// 从服务器获取设置品牌列表

	/**
	 * Task ids passed to executeAsyncTask; the two local tasks are started only as fallbacks after
	 * the matching network task fails.
	 */
	public static final int TASK_GET_MODEL_BY_BRAND = 11;

	public static final int TASK_CHECK_LOCAL_BRAND_LIST = 12; // 从本地获取设置品牌列表

	public static final int TASK_CHECK_LOCAL_MODEL_BY_BRAND = 13;

	/**
	 * Shared with mCarModelAdapter, which sorts it in place; it is refilled on each model result.
	 */
	private List<Map<String, Object>> modelList = new ArrayList<Map<String, Object>>();
	// 这里的更新缓存和数据时间间隔暂且设置为1天
	private static final int MIN_CHECK_UPDATE_PERIOD = 24 * 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String pageName = this.getResources().getString(R.string.activity_car_model_select);
		setSubActivityBeforeOnResume(this, pageName);
		setContentView(R.layout.activity_car_model_select);
		// ToolBar设置
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(pageName);

		Intent i = getIntent();
		// carId is optional; when given, it is echoed back in the result.
		if (i.hasExtra("carId"))
		{
			carId = i.getStringExtra("carId");
		}
		findViews();
		setupViews();
		// Starts the chain: the brand list, with a fallback to local brands on error.
		executeAsyncTask(TASK_GET_BRAND_LIST);
	}

	private void findViews()
	{
		lvBrand = (ContactListViewImpl) findViewById(R.id.listview);
		rlCarModel = (RelativeLayout) findViewById(R.id.rl_car_model);
		elvCarModel = (ExpandableListView) findViewById(R.id.elv_car_model);
	}

	private void setupViews()
	{
		if (mBrandAdapter == null)
		{
			mBrandAdapter = new CarBrandSelectAdapter(this, R.layout.item_carbrandselect_adapter_carbrand, this.brandList);
			mBrandAdapter.setInSearchMode(isSearchMode);
		}
		lvBrand.setFastScrollEnabled(true);
		lvBrand.setAdapter(mBrandAdapter);
		// 索引条始终显示
		lvBrand.getScroller().setIndexShowMode(IndexScroller.IndexShowMode.ALWAYS);
		lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CarBrandItem item = (CarBrandItem) mBrandAdapter.getItem(position);
				// An empty id or "-1" skips the model lookup and returns the generic model built
				// by genOtherCarModel.
				if (TextUtils.isEmpty(item.getId()) || "-1".equals(item.getId()))
				{
					finishSelect(CarModelSelectManager.genOtherCarModel());
				} else
				{
					// Stored so the model task can be rerun against local data if the network call
					// fails.
					curBrandId = item.getId();
					curBrand = item.getDisplayInfo();
					executeAsyncTask(TASK_GET_MODEL_BY_BRAND, new Object[]{curBrandId, curBrand});
				}
			}
		});

		if (mCarModelAdapter == null)
		{
			mCarModelAdapter = new CarModelAdapter(this, modelList);
		}
		elvCarModel.setAdapter(mCarModelAdapter);
		// 不显示分组指示器
		elvCarModel.setGroupIndicator(null);
		elvCarModel.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
			{
				CarModel carModel = (CarModel) mCarModelAdapter.getChild(groupPosition, childPosition);
				finishSelect(carModel);
				// Returning true marks the click as handled.
				return true;
			}
		});
		// Tapping the panel container itself closes the panel.
		rlCarModel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openCarModelMgr(false);
			}
		});
	}

	private void finishSelect(CarModel carModel)
	{
		String modelId = carModel.getModelId();
		String fullModel = carModel.getFullModel();
		Intent i = new Intent();
		if (!TextUtils.isEmpty(carId))
		{
			i.putExtra("carId", carId);
		}
		i.putExtra("modelId", modelId);
		i.putExtra("fullModel", fullModel);
		// The caller must check for result code 1000; the extras are modelId, fullModel and, if
		// given, carId.
		setResult(1000, i);
		finish();
	}

	/** 通讯录组将对象转换为索引用的brand对象 */
	private List<CarBrandItem> parseBrand(List<CarBrand> carBrand)
	{
		List<CarBrandItem> charBrandItemList = new ArrayList<CarBrandItem>();
		// Null brands are skipped; the brand name becomes the displayed text and the full brand
		// becomes the index key.
		for (CarBrand brand : carBrand)
		{
			if (null != brand)
			{
				String strId = brand.getBrandId();
				String brandStr = brand.getBrand();
				String brandCode = brand.getBrandCode();
				String fullBrand = brand.getFullBrand();
				String fullUrl = brand.getLogoUrl();
				CarBrandItem charBrandItem = new CarBrandItem(strId, brandStr, brandCode, fullBrand, fullUrl);
				charBrandItemList.add(charBrandItem);
			}
		}
		return charBrandItemList;
	}

	@SuppressLint("NewApi")
	private void openCarModelMgr(boolean openOrClose)
	{
		if (openOrClose)
		{
			// The panel is made visible before animating in; on close, the animations are set
			// before it is hidden.
			rlCarModel.setVisibility(View.VISIBLE);
			rlCarModel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			rlCarModel.findViewById(R.id.ll_car_car_model).setAnimation(AnimationUtils.loadAnimation(this, R.anim.appear_right));
		} else
		{
			rlCarModel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			rlCarModel.findViewById(R.id.ll_car_car_model).setAnimation(AnimationUtils.loadAnimation(this, R.anim.disappear_right));
			rlCarModel.setVisibility(View.GONE);
		}
		// Every group is expanded, last to first, each time the panel opens or closes; animated
		// expansion needs API 14.
		for (int i = mCarModelAdapter.getGroupCount() - 1; i >= 0; i--)
		{
			if (Build.VERSION.SDK_INT >= 14)
			{
				elvCarModel.expandGroup(i, true);
			} else
			{
				elvCarModel.expandGroup(i);
			}
		}
	}

	private boolean isNeedToUdateCache(String brand)
	{
		// Returns true when the cache is empty or stale. A null or empty brand checks the brand
		// list, otherwise that brand's models; only the first entry's local timestamp, parsed with
		// FORMAT_LONG, is read.
		boolean isError = false;
		if (TextUtils.isEmpty(brand))
		{
			List<CarBrand> carBrand = CarModelSelectManager.getCarBrands();
			if (carBrand == null || carBrand.size() == 0)
			{
				isError = true;
			} else
			{
				CarBrand gb = carBrand.get(0);
				String timeStampLocalStr = gb.getTimeStampLocal();
				long timeStampLocal = DateUtil.parse(timeStampLocalStr, DateUtil.FORMAT_LONG).getTime();
				long current = System.currentTimeMillis();
				// Example: a timestamp 25 hours old gives 90,000,000 ms, above the 86,400,000 ms
				// period, so a refresh is needed.
				isError = current - timeStampLocal > MIN_CHECK_UPDATE_PERIOD;
			}
		} else
		{
			List<CarModel> carModels = CarModelSelectManager.getCarModelsByBrand(brand);
			if (carModels == null || carModels.size() == 0)
			{
				isError = true;
			} else
			{
				CarModel carModel = carModels.get(0);
				String timeStampLocalStr = carModel.getTimeStampLocal();
				long timeStampLocal = DateUtil.parse(timeStampLocalStr, DateUtil.FORMAT_LONG).getTime();
				long current = System.currentTimeMillis();
				isError = current - timeStampLocal > MIN_CHECK_UPDATE_PERIOD;
			}
		}
		return isError;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_toolbar_left:
				// The toolbar back button closes the model panel first, and leaves the screen only
				// when the panel is already hidden.
				if (rlCarModel.getVisibility() == View.VISIBLE)
				{
					openCarModelMgr(false);
				} else
				{
					finish();
				}
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public String setPageEventId()
	{
		return MainApplication.getStringById(R.string.event_cxyapp_p_global_carModel);
	}

	@Override
	public boolean keyBackEvent(KeyEvent event)
	{
		if (rlCarModel.getVisibility() == View.VISIBLE)
		{
			openCarModelMgr(false);
			// Consumes the back key so that only the panel closes.
			return true;
		}
		return super.keyBackEvent(event);
	}

	@Override
	protected Object doInBackgroundTask(int taskId, Object[] args) throws NormalException
	{
		switch (taskId)
		{
			case TASK_GET_BRAND_LIST:
				if (isNeedToUdateCache(null))
				{
					// Passes the newest server timestamp held locally to the network call.
					return CarModelSelectNetManager.getBrandList(CarModelSelectManager.getBrandMaxTimeStampServerStr());
				} else
				{
					return CarModelSelectManager.getCarBrands();
				}
			case TASK_CHECK_LOCAL_BRAND_LIST:
				return CarModelSelectManager.getCarBrands();

			case TASK_GET_MODEL_BY_BRAND:
				String brandId = (String) args[0];
				String brand = (String) args[1];
				if (isNeedToUdateCache(brand))
				{
					// Fetches models using the brand's newest stored server timestamp; cached data
					// comes back grouped as maps.
					return CarModelSelectNetManager.getModelListByBrand(brandId, brand,
							CarModelSelectManager.getModelMaxTimeStampServerStr(brand));
				} else
				{
					return CarModelSelectManager.getCarModelsByBrandGrouped(brand);
				}
			case TASK_CHECK_LOCAL_MODEL_BY_BRAND:
				// args 为 {品牌id, 品牌名}，本地按品牌名查询
				brand = (String) args[1];
				return CarModelSelectManager.getCarModelsByBrandGrouped(brand);
			default:
				return super.doInBackgroundTask(taskId, args);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecuteTask(int taskId, Object[] args, Object v) throws NormalException
	{
		super.onPostExecuteTask(taskId, args, v);
		switch (taskId)
		{
			case TASK_GET_BRAND_LIST:
				List<CarBrand> carBrand = (List<CarBrand>) v;
				// brandList is the adapter's own list, so it is refilled in place and the adapter
				// is notified to rebuild its index.
				brandList.clear();
				brandList.addAll(CarModelSelectActivity.this.parseBrand(carBrand));
				mBrandAdapter.notifyDataSetChanged();
				break;
			case TASK_CHECK_LOCAL_BRAND_LIST:
				carBrand = (List<CarBrand>) v;
				// An empty local list after a network failure shows a full-screen tip whose retry
				// restarts the network task.
				if (carBrand.size() == 0)
				{
					com.drarinor.applib.manager.TipManager.showExtraUI(this,
							findViewById(R.id.in_title).getMeasuredHeight(), null,
							R.drawable.icon_found_no_network,
							errMsg,
							null,
							getString(R.string.retry),
							new TipManager.CallBack()
							{

								@Override
								public void callBack()
								{
									executeAsyncTask(TASK_GET_BRAND_LIST);
								}
							}).setBackgroundColor(getResources().getColor(android.R.color.white));
				} else
				{
					// Local brands are shown, with the network error as a toast.
					ToastUtil.toastFree(errMsg);
					brandList.clear();
					brandList.addAll(CarModelSelectActivity.this.parseBrand(carBrand));
					mBrandAdapter.notifyDataSetChanged();
				}
				break;
			case TASK_GET_MODEL_BY_BRAND:
				List<Map<String, Object>> carModels = (List<Map<String, Object>>) v;
				// Clearing and refilling keeps the same list the adapter holds, and
				// notifyDataSetChanged re-sorts it.
				modelList.clear();
				modelList.addAll(carModels);
				mCarModelAdapter.notifyDataSetChanged();
				// The panel opens only when the brand has models; otherwise a toast says none are
				// recorded.
				if (modelList.size() > 0)
				{
					openCarModelMgr(true);
				} else
				{
					ToastUtil.toastFree("当前品牌暂无车型数据收录");
				}
				break;

			case TASK_CHECK_LOCAL_MODEL_BY_BRAND:
				carModels = (List<Map<String, Object>>) v;
				if (carModels.size() > 0)
				{
					modelList.clear();
					modelList.addAll(carModels);
					mCarModelAdapter.notifyDataSetChanged();
					openCarModelMgr(true);
				}
				// The stored error is shown whether or not local models were found.
				ToastUtil.toastFree(errMsg);
				break;
		}

	}

	@Override
	protected void onPostExecuteTaskError(int taskId, Object[] args, Exception exception)
	{
		if (exception != null)
		{
			// Kept so the local fallback task can report why the network call failed.
			errMsg = exception.getMessage();
		}
		if (taskId == TASK_GET_BRAND_LIST)
		{
			// Only the two network tasks fall back to local data; other failures just show the
			// message.
			executeAsyncTask(TASK_CHECK_LOCAL_BRAND_LIST);
		} else if (taskId == TASK_GET_MODEL_BY_BRAND)
		{
			executeAsyncTask(TASK_CHECK_LOCAL_MODEL_BY_BRAND, new Object[]{curBrandId, curBrand});
		} else
		{
			ToastUtil.toastFree(errMsg);
		}
	}

}
