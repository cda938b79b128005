/*
 * Binds CarBrandItem rows into the indexed brand list, showing each brand's display name and logo,
 * and gives the base adapter the section header view. It keeps the data list it was given so the
 * indexer can be rebuilt whenever that list changes.
 */
package com.talvalio.ui.carmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListAdapter;
import com.talvalio.R;

import java.util.List;

public class CarBrandSelectAdapter extends ContactListAdapter
{

	private List<ContactItemInterface> datas;

	private Context mContext;

	public CarBrandSelectAdapter(Context context, int rowResource, List<ContactItemInterface> datas)
	{
		super(context, rowResource, datas);
		mContext = context;
		this.datas = datas;
	}

	@Override
	public void populateDataForRow(View parentView, ContactItemInterface item, int position)
	{
		View rowView = parentView.findViewById(R.id.infoRowContainer);
		TextView mBrandTextView = (TextView) rowView.findViewById(R.id.tv_brand);
		ImageView ivBrandLogo = (ImageView) rowView.findViewById(R.id.iv_brand_logo);
		// The cast holds only if every item in the list is a CarBrandItem.
		CarBrandItem carBrand = (CarBrandItem) item;
		String imgUrl = carBrand.getImgUrl();
		// With no URL the fallback logo is set directly; otherwise Glide loads the URL, showing
		// the same drawable until it arrives and a 10% size thumbnail first.
		if (TextUtils.isEmpty(imgUrl))
		{
			ivBrandLogo.setImageResource(R.drawable.img_common_carmodel_other);
		} else
		{
			Glide.with(mContext)
					.load(imgUrl)
					.placeholder(R.drawable.img_common_carmodel_other)
					.thumbnail(0.1f)
					.into(ivBrandLogo);
		}
		mBrandTextView.setText(carBrand.getDisplayInfo());

	}

	@Override
	public TextView getSectionTextView(View parentView)
	{
		TextView headerSectionTextView = (TextView) parentView.findViewById(R.id.sectionTextView);
		return headerSectionTextView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The list is shared with its owner, which clears and refills it, so section positions are
		// recomputed before the views refresh.
		getIndexer().initPositions(datas);
		super.notifyDataSetChanged();
	}
}
