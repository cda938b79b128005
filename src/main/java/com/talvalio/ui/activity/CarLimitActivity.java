/*
 * Shows driving-restriction information for one car. A header holds the car number and user city,
 * a grid marks the next seven days as restricted or not, and a list holds explanatory entries.
 * onCreate sets the layout, findViews binds the views, and setupViews reads the carNumber extra
 * and builds both adapters. The grid adapter fetches its days through getLimits when it is
 * constructed. The list uses a SimpleAdapter over title and content maps taken from
 * CarLimitManager.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarinor.applib.utils.DateUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.widget.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CarLimitActivity extends BaseActivity {
    private TextView tvCarNumber;
    private TextView tvCity;
    private ImageButton ivBack;
    private TextView tvTitle;

    private MyGridView gvItem;
    private ListView lvLimitComment;

    private String carNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubActivityBeforeOnResume(this, getResources().getString(
                R.string.activity_car_limit_page));

        setContentView(R.layout.activity_limit_car);
        findViews();
        setupViews();
    }

    public void findViews() {
        tvCarNumber = (TextView) findViewById(R.id.tv_car_number);
        tvCity = (TextView) findViewById(R.id.tv_city);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        gvItem = (MyGridView) findViewById(R.id.gv_item);
        lvLimitComment = (ListView) findViewById(R.id.lv_comment);
        tvTitle.setText(R.string.activity_car_limit_title);
    }

    private void setupViews() {

        // carNumber drives every lookup below: the display text, the daily limits and the comment
        // list.
        carNumber = getIntent().getStringExtra("carNumber");
        if (TextUtils.isEmpty(carNumber)) {
            finish();
        }
        tvCarNumber.setText(Car.getCarNumberForDisp(carNumber));
        // Falls back to LocationSPManager.DEFAULT_CITY_NAME when no user city is stored. The city
        // text keeps its layout value if the result is empty.
        String cityName = LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME);
        if (!TextUtils.isEmpty(cityName)) {
            tvCity.setText(cityName);
        }


        GvAdapter gvAdapter = new GvAdapter(this, carNumber);

        gvItem.setAdapter(gvAdapter);

        // Starts empty, so the list shows no rows when CarLimitManager has no CarLimit for the
        // car.
        List<Map<String, String>> list = new ArrayList<>();
        CarLimit carLimit = CarLimitManager.getLimtByCarNumber(carNumber);
        if (carLimit != null) {
            list.addAll(carLimit.getLimitComment());
        }
        // Each map's "title" and "content" values fill tv_limit_title and tv_limit_comment
        // respectively.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
                R.layout.item_activity_car_limit_comment_adapter,
                new String[]{"title", "content"}, new int[]{R.id.tv_limit_title, R.id.tv_limit_comment});
        lvLimitComment.setAdapter(simpleAdapter);
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_toolbar_left://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取从今天起七天的限行情况
     */
    public List<CarLimitVO> getLimits(String carNumber) {
        List<CarLimitVO> list = new ArrayList<CarLimitVO>();

        // Keys are dates formatted with DateUtil.FORMAT_SHORT, and a value of "1" marks that date
        // as restricted.
        Map<String, String> limitMap = CarLimitManager.getDaliyLimits(carNumber);
        // With no data the grid gets zero items rather than seven unrestricted days.
        if (limitMap == null || limitMap.size() <= 0) {//没有限行情况
            return list;
        } else {//有限行情况
            List<Date> datelist = new ArrayList<>();

            // Builds exactly seven entries at day offsets 0 to 6 from now. Offsets 0 and 1 replace
            // the weekday name with the today and tomorrow labels, so, for example, index 3 shows
            // the weekday three days ahead.
            for (int i = 0; i < 7; i++) {
                CarLimitVO carLimitVO = new CarLimitVO();
                datelist.add(DateUtil.getDate(new Date(), i));
                carLimitVO.date = DateUtil.format(datelist.get(i), DateUtil.FORMAT_SHORT);
                carLimitVO.day = DateUtil.getWeekOfDate(datelist.get(i));
                if (i == 0) {
                    carLimitVO.day = "今天";
                } else if (i == 1) {
                    carLimitVO.day = "明天";
                }
                //是否限行
                if ("1".equals(limitMap.get(carLimitVO.date))) {
                    carLimitVO.isLimit = true;
                } else {
                    carLimitVO.isLimit = false;
                }
                list.add(carLimitVO);
            }
        }

        return list;
    }

    /**
     * One grid cell: the formatted date, which is also the lookup key, plus the display label and
     * the restriction flag.
     */
    class CarLimitVO {
        public String date;
        public String day;
        public boolean isLimit = false;
    }


    class CarLimitHolder {
        public RelativeLayout rlItem;
        public ImageView ivIcon;
        public TextView tvName;
    }

    class GvAdapter extends BaseAdapter {
        List<CarLimitVO> carLimits;
        private LayoutInflater mInflater;

        /**
         * Data is loaded once here, and the adapter's list is not reloaded afterwards.
         */
        public GvAdapter(Context context, String carNumber) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            carLimits = getLimits(carNumber);
        }

        @Override
        public int getCount() {
            return carLimits.size();
        }

        @Override
        public Object getItem(int position) {
            return carLimits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarLimitHolder holder;

            // The holder is stored as the view's tag on inflation and reused when the view is
            // recycled, so only the label and icon are rebound for each position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_activity_car_limit_adapter, parent, false);
                holder = new CarLimitHolder();
                holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_day1);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_day1);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_day1);
                convertView.setTag(holder);
            } else {
                holder = (CarLimitHolder) convertView.getTag();
            }
            final CarLimitVO carLimitVO = carLimits.get(position);
            holder.tvName.setText(carLimitVO.day);

            // The icon is set in both branches, so a recycled cell never keeps the previous day's
            // icon.
            if (carLimitVO.isLimit) {
                holder.ivIcon.setImageResource(R.drawable.icon_car_limit);
            } else {
                holder.ivIcon.setImageResource(R.drawable.icon_car);
            }
            return convertView;
        }
    }

    /**
     * 页面统计
     */
    @Override
    public String setPageEventId() {
        return MainApplication.getStringById
                (R.string.event_cxyapp_p_global_carLimit);
    }
}
