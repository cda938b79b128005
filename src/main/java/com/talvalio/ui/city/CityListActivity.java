/*
 * Screen for picking a city from a searchable, sectioned list. setupViews reads the stored GPS
 * city name and then starts the background load, which hands the requested city and that name to
 * CityManager. The result replaces cityList, and an empty filter copies it into cityListFiltrated,
 * the list instance the adapter is created over and keeps. Typing in the search box reruns the
 * filter on that same instance. Tapping a city uploads the position, returns the choice with
 * result code 1004 and closes the screen.
 */
package com.talvalio.ui.city;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemComparator;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListViewImpl;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.common.task.UploadPositionTask;
import com.talvalio.model.UploadPosition;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.MyAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 城市列表
 *
 */
public class CityListActivity extends BaseActivityAsync {

	private static final String TAG = "CityListActivity";

	private static final int TASK_GET_CITY_DATA = 10;
	/**
	 * Full unfiltered result of the last non-empty load; stays empty until then.
	 */
	private List<ContactItemInterface> cityList = new ArrayList<ContactItemInterface>();
	/**
	 * Rows actually shown; the adapter keeps this exact instance, so it is cleared and refilled in
	 * place, never replaced.
	 */
	private List<ContactItemInterface> cityListFiltrated;
	private EditTextCheckable etKeyword;

	private ContactListViewImpl listview;

	private View rootView;

	private CityAdapter adapter;

	/**
	 * Must be set before the load task starts, because doInBackgroundTask passes it to CityManager
	 * to mark the located city.
	 */
	private String locationCityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String actTitle = getResources().getString(R.string.activity_city_list);
		setSubActivityBeforeOnResume(this, actTitle);

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_citylist, null);
		setContentView(rootView);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.in_title));

		TextView titleTv = (TextView)findViewById(R.id.tv_title);
		titleTv.setText(actTitle);
		//隐藏系统自带返回
		findViewById(R.id.ib_toolbar_left).setVisibility(View.GONE);
		TextView cancelTv = (TextView)findViewById(R.id.tv_toolbar_left);
		cancelTv.setVisibility(View.VISIBLE);
		cancelTv.setText(R.string.cancel);

		setupViews();

		// The keyboard stays hidden on entry, and the window resizes when it opens, which the
		// layout listener added in onResume relies on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setupViews() {
		cityListFiltrated = new ArrayList<ContactItemInterface>();
		listview = (ContactListViewImpl) findViewById(R.id.listview);
		listview.setFastScrollEnabled(true);

		// A 56dp blank header takes adapter position 0, so each click position is one past its
		// index in cityListFiltrated.
		View vanityView = new View(this);
		vanityView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 56)));
		vanityView.setOnClickListener(null);
		listview.addHeaderView(vanityView);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and is ignored; e.g. position 3 reads cityListFiltrated
				// index 2.
				if(position > 0){
					String cityName = cityListFiltrated.get(position - 1).getDisplayInfo();
					CityItem cityItem = (CityItem) cityListFiltrated.get(position - 1);
					String cityCode = cityItem.getCityCode();
					String areaCode = cityItem.getAreaCode();
					saveCityInfo(cityName, areaCode, cityCode);
				}
			}
		});

		etKeyword = (EditTextCheckable) findViewById(R.id.et_keyword);
		etKeyword.getLayoutParams().width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 30);
		etKeyword.setOnTextChangedListener(new EditTextCheckable.OnTextChangedListener() {

			@Override
			public boolean onTextChange(EditTextCheckable editText, String text) {
				filtrateData(text);
				return true;
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key only toggles the soft keyboard; filtering already ran as the text
				// changed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//搜索功能
					MyAppUtils.switchSoftInputShowHide(CityListActivity.this);
					return true;
				}
				return false;
			}
		});

		// Stored GPS city name, with a fixed default city when none is saved.
		locationCityName = LocationSPManager.get("gpsCityName", "北京");

		Intent intent = getIntent();
		// A missing extra becomes an empty string, which makes CityManager add no current-city
		// entry.
		String cur = intent.hasExtra("city")?intent.getStringExtra("city"):"";
		executeAsyncTask(TASK_GET_CITY_DATA, cur);
	}

	/**
	 * Only the left toolbar container is handled; it closes the screen without setting a result.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_toolbar_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 保存当前城市
	 */
	private void saveCityInfo(String cityName, String areaCode, String cityCode){
		// Latitude and longitude come from stored GPS values, empty when absent, and a null city
		// code is sent as empty.
		UploadPosition position = new UploadPosition();
		position.setAccountId(UserManager.getUser().getAccountId());
		position.setDeviceId(UserManager.getUser().getDeviceId());
		position.setLatitude(LocationSPManager.getGpsLatitudeStr(""));
		position.setLongitude(LocationSPManager.getGpsLongitudeStr(""));
		position.setCityName(cityName);
		position.setCityCode(StringUtil.nullToEmpty(cityCode));
		new UploadPositionTask().execute(position);

		// The caller gets the choice under result code 1004; areaCode turns from null to empty,
		// but cityCode is passed unchanged.
		Intent rtrnIntent = new Intent();
		rtrnIntent.putExtra("city", cityName);
		rtrnIntent.putExtra("cityCode", cityCode);
		rtrnIntent.putExtra("areaCode", StringUtil.nullToEmpty(areaCode));
		setResult(1004, rtrnIntent);
		finish();
	}

	private List<ContactItemInterface> filtrateData(String str){
		// Cleared in place so the adapter, which holds this list, sees the new rows.
		cityListFiltrated.clear();

		// Blank or whitespace-only input shows every loaded row, hot entries included.
		if(TextUtils.isEmpty(str.trim())){
			cityListFiltrated.addAll(cityList);
		}else{
			int cFlags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
			try {
				// The keyword is compiled as a regular expression, case-insensitive for Unicode as
				// well, so characters such as ( or * carry regex meaning.
				Pattern pattern = Pattern.compile(str, cFlags);
				CityItem item;
				for(int i = 0; i < cityList.size(); i++){
					item = (CityItem)cityList.get(i);
					StringBuffer buffer = new StringBuffer();
					// The pattern is searched anywhere in the joined display text, full name,
					// index key, city code, nickname and area code, so a hit in any of these
					// fields keeps the city.
					buffer.append(item.getDisplayInfo()).append(item.getFullName()).append(item.getItemForIndex()).append(item.getCityCode()).append(item.getNickName()).append(item.getAreaCode());
					Matcher matcher = pattern.matcher(buffer.toString());
					// Hot copies are dropped so a matching hot city shows once, through its normal
					// entry.
					if (matcher.find() && !item.isHot()) {
						cityListFiltrated.add(item);
					}
				}
			} catch (PatternSyntaxException e) {
				// Invalid syntax, e.g. a lone (, shows a toast and falls back to the full list.
				ToastUtil.toastFree("请输入符合正则表达式语法的关键字");
				cityListFiltrated.addAll(cityList);
			}
		}

		// The first call, made after the load, creates the adapter and its section indexer over
		// the shared list; later calls sort it with ContactItemComparator before refreshing.
		if(adapter == null){
			adapter = new CityAdapter(this, R.layout.item_citylist_adapter, cityListFiltrated);
			listview.setAdapter(adapter);
		}else{
			Collections.sort(cityListFiltrated, new ContactItemComparator());
			adapter.notifyDataSetChanged();
		}
		return cityListFiltrated;
	}


	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
													 int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// A resize larger than a quarter of the screen height counts as the keyboard
					// opening or closing; e.g. with 1920px the threshold is 480px, so a bottom
					// dropping from 1800 to 1100 hides the fast-scroll bar and rising back shows
					// it. Zero bottoms, as on first layout, are ignored.
					int heightThres = DisplayUtils.getScreenHeight(CityListActivity.this) / 4;
					if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > heightThres)) {
						listview.getScroller().hide();
					} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > heightThres)) {
						listview.getScroller().show();
					}
				}
			});
		}
	}

	@Override
	public String setPageEventId() {
		return MainApplication.getStringById(R.string.event_cxyapp_p_global_cityList);
	}

	@Override
	protected Object doInBackgroundTask(int taskCode, Object[] params) throws NormalException {

		switch (taskCode) {
		case TASK_GET_CITY_DATA:
			// The city extra string passed to executeAsyncTask in setupViews.
			String cur = (String)params[0];
			return CityManager.getSampleContactList(cur, locationCityName);
		default:
			break;
		}

		return super.doInBackgroundTask(taskCode, params);
	}

	@Override
	protected void onPostExecuteTask(int taskCode, Object[] params, Object result) throws NormalException {
		super.onPostExecuteTask(taskCode, params, result);

		switch (taskCode) {
			case TASK_GET_CITY_DATA:
				List<ContactItemInterface> list = (List<ContactItemInterface>)result;
				// A null or empty result leaves the previous list and adapter untouched; on the
				// first load that means no adapter is created.
				if(list != null && list.size() >0){
					cityList.clear();
					cityList.addAll(list);
					filtrateData("");
				}
				break;
		}
	}

}
