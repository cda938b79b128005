/*
 * Shows the "add car" card in the main tab's car list. newInstance stores a target URL in the
 * fragment arguments, and onCreate reads it back, replacing the default from Constants.DefH5Index.
 * onActivityCreated looks up the card's views and lets the "addCarTitle" and "addCarSummary"
 * settings override the layout text when they are present and non-empty. Tapping the inner area
 * logs an event through MainActivity and opens the add-car page with JumpManager. mActivity and
 * addCarUrl are set in onCreate and read later by the click listener.
 */
package com.talvalio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;

/**
 * 主页面Tab1汽车列表的添加汽车项
 */
public class CarListItemAddCarFragment extends Fragment {
    private MainActivity mActivity;
    /**
     * Default target, kept only when the arguments carry no "url" key.
     */
    private String addCarUrl = Constants.DefH5Index.getAddCar();

    /**
     * The URL travels in the arguments bundle rather than a field, so onCreate can read it again
     * when the fragment is recreated.
     */
    public static CarListItemAddCarFragment newInstance(String url) {
        CarListItemAddCarFragment f = new CarListItemAddCarFragment();
        Bundle b = new Bundle(1);
        b.putString("url", url);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            if (args.containsKey("url")) {
                // A present key replaces the default even if its value is null.
                addCarUrl = args.getString("url");
            }
        }

        // The cast requires a MainActivity host; the click listener calls onEvent on it.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_tab1_fragment_car_list_adapter_add_car,
                container, false);
        return v;
    }


    /**
     * Views are wired here rather than in onCreateView, after onCreate has set mActivity and
     * addCarUrl; with no view it returns without wiring anything.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (null == view) {
            return;
        }

        ViewHolder holder = new ViewHolder(view);

        holder.llWholeItemAdd = (LinearLayout) view.findViewById(R.id.ll_wholeItemAddInner);
        holder.ivAddBig = (ImageView) view.findViewById(R.id.iv_addBig);
        holder.tvItemTitle = (TextView) view.findViewById(R.id.tv_itemTitle);
        holder.tvItemDescription = (TextView) view.findViewById(R.id.tv_itemDescription);

        AppBaseSetting addCarTitleSetting = AppBaseSettingManager.getAppBaseSettingByName("addCarTitle");
        AppBaseSetting addCarSummarySetting = AppBaseSettingManager.getAppBaseSettingByName("addCarSummary");
        // A missing setting or an empty value leaves the layout's own title or summary unchanged.
        if (null != addCarTitleSetting
                && !TextUtils.isEmpty(addCarTitleSetting.getModelValue())) {
            holder.tvItemTitle.setText(addCarTitleSetting.getModelValue());
        }
        if (null != addCarSummarySetting
                && !TextUtils.isEmpty(addCarSummarySetting.getModelValue())) {
            holder.tvItemDescription.setText(addCarSummarySetting.getModelValue());
        }


        holder.llWholeItemAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onEvent(R.string.event_cxyapp_e_sy_carInfo_addCar);
                // Opens whatever addCarUrl holds at click time, either the argument or the
                // default.
                JumpManager.toAddCar(mActivity, addCarUrl);
            }
        });

    }

    /**
     * Groups this card's view lookups; only the widget fields are read after construction.
     */
    private class ViewHolder {
        View holderView;//存储当前holder View自身

        LinearLayout llWholeItemAdd;
        ImageView ivAddBig;
        TextView tvItemTitle;
        TextView tvItemDescription;

        public ViewHolder(View holderView) {
            this.holderView = holderView;
        }
    }
}
