/*
 * Binds rows of a sectioned city list: each row shows the item's display text, and for CityItem
 * entries a GPS marker is shown or removed according to the item's flag. Section headers use the
 * row's section text view, and grouping comes from a CitysSectionIndexer built over the same list
 * the adapter holds.
 */
package com.talvalio.ui.city;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListAdapter;
import com.talvalio.R;

import java.util.List;

public class CityAdapter extends ContactListAdapter{

    public CityAdapter(Context context, int resource, List<ContactItemInterface> data)
    {
        super(context, resource, data);
        // The indexer is built once, from the list as it stands when the adapter is constructed.
        setIndexer(new CitysSectionIndexer(data));
    }

    @Override
    public void populateDataForRow(View parentView, ContactItemInterface item, int position){
        View rootView = parentView.findViewById(R.id.infoRowContainer);
        final TextView cityTv = (TextView) rootView.findViewById(R.id.cityName);
        cityTv.setText(item.getDisplayInfo());
        if(item instanceof CityItem){
            View gpsTv = rootView.findViewById(R.id.tv_gps_flag);
            gpsTv.setVisibility(((CityItem) item).isFlag() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public TextView getSectionTextView(View parentView){
        return (TextView) parentView.findViewById(R.id.sectionTextView);
    }

}
