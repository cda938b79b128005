/*
 * Adapts menu items for a ListPopupWindow, one row per item showing its text and an icon. The icon
 * comes from a remote url if there is one, else a drawable resource id, else a default image. Each
 * notifyDataSetChanged also resets the popup width from the longest item text.
 * WebViewTitleListPopWindowItem holds each entry's display data and callback name, and supplies a
 * default refresh and close pair.
 */
package com.talvalio.ui.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.util.ArrayList;
import java.util.List;

public class WebViewTitleListPopWindowAdapter extends BaseAdapter {


	private ListPopupWindow mListPopupWindow;
	private final Fragment fragment;
	private List<WebViewTitleListPopWindowItem> items;

	public WebViewTitleListPopWindowAdapter(Fragment fragment, List<WebViewTitleListPopWindowItem> items,
											ListPopupWindow mListPopupWindow) {
		super();
		this.fragment = fragment;
		this.items = items;
		this.mListPopupWindow = mListPopupWindow;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse; the holder rides in the
		// view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.item_webview_title_listpopwindow_adapter, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {//复用convertView中保存的viewHolder，避免重复创建
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WebViewTitleListPopWindowItem item = items.get(position);
		viewHolder.textView.setText(StringUtil.nullToEmpty(item.text));
		ImageView imageView = viewHolder.imageView;
		// Each branch sets an image, so a reused row never keeps the previous row's icon; a url
		// beats a resource id.
		if (!TextUtils.isEmpty(item.iconUrl)) {
			Glide.with(fragment)
					.load(item.iconUrl)
					.placeholder(R.drawable.img_webview_title_listpopwindow_adapter_default)
					.thumbnail(0.1f)
					.into(imageView);

		} else if (item.iconResourceId != -1) {
			viewHolder.imageView.setImageDrawable(MainApplication.getDrawableById(item.iconResourceId));

		} else if (TextUtils.isEmpty(item.iconUrl) && item.iconResourceId == -1) {
			viewHolder.imageView.setImageResource(R.drawable.img_webview_title_listpopwindow_adapter_default);
		}

		// The last row's divider is made transparent so no line shows under the final item.
		if (position == items.size() - 1) {
			viewHolder.ivDivideLine.setBackgroundColor((MainApplication.getColorResourceIdById(R.color.transparent)));
		} else {
			viewHolder.ivDivideLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
		}
		return convertView;
	}

	/**
	 * The width is recomputed on each notify, so item text must be in place before calling it.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mListPopupWindow.setWidth(
				DisplayUtils.dip2px(MainApplication.getContext(), getPopWindowWithDP())
		);
	}

	/**
	 * Width in dp from the longest text: 4 characters give (4*30+142+20)/2 = 141; integer division
	 * drops any half.
	 */
	private int getPopWindowWithDP() {
		int maxLength = 0;
		for (WebViewTitleListPopWindowItem item : items) {
			// Texts are read without a null check, so every item needs non-null text here.
			if (item.text.length() > maxLength) {
				maxLength = item.text.length();
			}
		}
		return (maxLength * 30 + 142 + 20) / 2;
	}

	public class ViewHolder {
		public ImageView imageView, ivDivideLine;
		public TextView textView;


		public ViewHolder(View convertView) {
			imageView = convertView.findViewById(R.id.imageView);
			ivDivideLine = convertView.findViewById(R.id.iv_divideLine);
			textView = convertView.findViewById(R.id.textView);
		}
	}


	/**
	 * iconResourceId -1 means no resource icon; callbackMethodName names the action the row
	 * triggers.
	 */
	public static class WebViewTitleListPopWindowItem {
		public static final String DEFAULT_FUNCTION_NAME_FRESH = "defaultFresh";
		public static final String DEFAULT_FUNCTION_NAME_CLOSE = "defaultClose";
		public static final String DEFAULT_FUNCTION_NAME_SHARE = "defaultShare";
		public String iconUrl = "";
		public int iconResourceId = -1;
		public String text = "";
		public String callbackMethodName = "";

		/**
		 * Builds a new refresh and close list on each call, so callers may change it freely.
		 */
		public static List<WebViewTitleListPopWindowItem> getDefaultItems() {
			List<WebViewTitleListPopWindowItem> items = new ArrayList<>();

			WebViewTitleListPopWindowItem item1 = new WebViewTitleListPopWindowItem();
			item1.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_refresh;
			item1.text = "刷新";
			item1.callbackMethodName = DEFAULT_FUNCTION_NAME_FRESH;
			items.add(item1);

			WebViewTitleListPopWindowItem item2 = new WebViewTitleListPopWindowItem();
			item2.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_close;
			item2.text = "关闭";
			item2.callbackMethodName = DEFAULT_FUNCTION_NAME_CLOSE;
			items.add(item2);

			return items;
		}
	}
}
