/*
 * Feeds an expandable list where each group is a brand type and each child is a car model. The
 * input is a list of maps, each carrying a "brandType" string and a "modelList" of CarModel.
 * updateData sorts those maps in place by the pinyin of their type, sorts each model list by model
 * name, and rebuilds the group titles. Groups take their titles from brandTypes and their children
 * from the map at the same index in carModels. Call notifyDataSetChanged after changing the shared
 * list so the sort and titles are redone.
 */
package com.talvalio.ui.carmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.widget.thirdparty.pinyin.PinYin;
import com.talvalio.R;
import com.talvalio.model.CarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CarModelAdapter extends BaseExpandableListAdapter
{

	private List<Map<String, Object>> carModels;

	private Context mContext;

	/**
	 * Group title used for an entry whose brand type is empty or was already seen.
	 */
	public static final String OTHER_BRAND_TYPE = "other";

	private List<String> brandTypes;

	public CarModelAdapter(Context context, List<Map<String, Object>> carModels)
	{
		this.carModels = carModels;
		mContext = context;
		updateData();
	}

	/**
	 * 数据排序和缓存更新
	 */
	@SuppressWarnings("unchecked")
	private void updateData()
	{
		// 按品牌类型拼音排序，各类型内按车型排序
		Collections.sort(carModels, new SortByBrandType());
		// Collections.sort above reorders the caller's list in place; each map's model list is
		// then sorted the same way here.
		for (Map<String, Object> map : carModels)
		{
			List<CarModel> carModelsOfCurType = (List<CarModel>) map.get("modelList");
			Collections.sort(carModelsOfCurType, new SortByModel());
		}

		// 更新brandTypes;
		if (brandTypes == null)
		{
			// Created on the first call, which comes from the constructor; later calls reuse and
			// clear it.
			brandTypes = new ArrayList<String>();
		}
		brandTypes.clear();
		for (Map<String, Object> map : carModels)
		{
			String brandType = (String) map.get("brandType");
			// Example: types ["A", "", "A"] yield titles ["A", "other"]; the empty entry adds
			// "other", and the repeated "A" finds it already present and adds nothing.
			if (TextUtils.isEmpty(brandType) || brandTypes.contains(brandType))
			{
				// 品牌类型为空或已存在时，将其他加入列表
				if (!brandTypes.contains(OTHER_BRAND_TYPE))
				{
					brandTypes.add(OTHER_BRAND_TYPE);
				}
				continue;
			}

			brandTypes.add(brandType);
		}
	}

	@Override
	public int getGroupCount()
	{
		return brandTypes.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getChildrenCount(int position)
	{
		// The child count is read from the map at the group index in carModels, not from
		// brandTypes.
		List<CarModel> modelList = (List<CarModel>) carModels.get(position).get("modelList");
		return modelList.size();
	}

	@Override
	public Object getGroup(int position)
	{
		return brandTypes.get(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		List<CarModel> modelList = (List<CarModel>) carModels.get(groupPosition).get("modelList");
		return modelList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_carmodel_adapter_cartbrandtype, null);
		}
		TextView tvBrandType = (TextView) (convertView.findViewById(R.id.sectionTextView));
		tvBrandType.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_carmodel_adapter_carmodel, null);
		}
		CarModel carModel = (CarModel) getChild(groupPosition, childPosition);
		TextView carModelTxtView = (TextView) convertView.findViewById(R.id.tv_brand);
		ImageView ivBrandLogo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);

		String imgUrl = carModel.getImgUrl();
		// Glide shows the fallback drawable while the URL loads, and a 10% size thumbnail first.
		Glide.with(mContext)
				.load(imgUrl)
				.placeholder(R.drawable.img_common_carmodel_other)
				.thumbnail(0.1f)
				.into(ivBrandLogo);
		carModelTxtView.setText(carModel.getModel());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	class SortByModel implements Comparator<CarModel>
	{

		@Override
		public int compare(CarModel a, CarModel b)
		{
			String aStr = a.getModel();
			String bStr = b.getModel();
			// Plain String.compareTo, so models are ordered by UTF-16 code unit and
			// case-sensitively.
			return aStr.compareTo(bStr);
		}

	}

	class SortByBrandType implements Comparator<Map<String, Object>>
	{

		@Override
		public int compare(Map<String, Object> a, Map<String, Object> b)
		{
			String aStr = (String) a.get("brandType");
			String bStr = (String) b.get("brandType");
			// Types are converted to pinyin so Chinese names sort by their romanised spelling
			// rather than by code point.
			String aPinyin = PinYin.getPinYin(aStr);
			String bPinyin = PinYin.getPinYin(bStr);
			return aPinyin.compareTo(bPinyin);
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Re-sorts the list and rebuilds the group titles before the views refresh.
		updateData();
		super.notifyDataSetChanged();
	}
}
