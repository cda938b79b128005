/*
 * Adapter for the rows of a ListPopupWindow menu, each row showing an icon, a text and a divider
 * line. getView fills the rows from WebMenuItem entries and takes each icon from a URL through
 * Glide, else from a drawable resource id, else from a default drawable. Calling
 * notifyDataSetChanged also resizes the popup to fit the longest item text, which ties the list to
 * the window. The window passed to the constructor must therefore be non-null whenever
 * notifyDataSetChanged is called.
 */
package com.talvalio.ui.webview.common;

import android.content.Context;
import android.graphics.Color;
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

public class WebMenuAdapter extends BaseAdapter {
    private final Context context;
    private ListPopupWindow mListPopupWindow;

    /**
     * The constructor keeps the caller's list itself rather than a copy, so later changes to that
     * list show here. notifyDataSetChanged must be called for the rows and the popup width to
     * follow those changes.
     */
    private List<WebMenuItem> items;

    public WebMenuAdapter(Context context, List<WebMenuItem> items, ListPopupWindow listPopupWindow) {
        this.context = context;
        this.items = items;
        mListPopupWindow = listPopupWindow;
    }


    /**
     * Caches the three child views of one inflated row; it is stored as that row's tag.
     */
    public class ViewHolder {
        public ImageView imageView;
        public ImageView ivDivideLine;
        public TextView textView;

        public ViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ivDivideLine = (ImageView) convertView.findViewById(R.id.iv_divideLine);
            textView = (TextView) convertView.findViewById(R.id.textView);
        }
    }

    public static class WebMenuItem {
        public static final String DEFAULT_FUNCTION_NAME_CLOSE = "defaultClose";
        public static final String DEFAULT_FUNCTION_NAME_EXTERNAL_OPEN = "defaultExternalpen";
        public static final String DEFAULT_FUNCTION_NAME_FRESH = "defaultFresh";
        public static final String DEFAULT_FUNCTION_NAME_SHARE = "defaultShare";

        /**
         * iconUrl takes precedence over iconResourceId. A resource id of -1 means none, and an
         * item with neither an icon URL nor a resource id gets the default drawable.
         */
        public String iconUrl = "";
        public int iconResourceId = -1;
        public String text = "";
        public String callbackMethodName = "";//回调Js方法用以处理响应

        /**
         * Builds a new list on every call with two items in this order, refresh then close, each
         * carrying one of the DEFAULT_FUNCTION_NAME constants as its callback name.
         */
        public static List<WebMenuItem> getDefaultItems() {
            List<WebMenuItem> items = new ArrayList<WebMenuItem>();
            WebMenuItem item = new WebMenuItem();
            item.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_refresh;
            item.text = "刷新";
            item.callbackMethodName = DEFAULT_FUNCTION_NAME_FRESH;
            items.add(item);
            item = new WebMenuItem();
            item.iconResourceId = R.drawable.img_item_webview_title_listpopwindow_close;
            item.text = "关闭";
            item.callbackMethodName = DEFAULT_FUNCTION_NAME_CLOSE;
            items.add(item);
            return items;
        }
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered; recycled rows get their views
        // back from the tag, without another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.item_webview_title_listpopwindow_adapter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        WebMenuItem item = items.get(position);
        viewHolder.textView.setText(StringUtil.nullToEmpty(item.text));
        ImageView imageView = viewHolder.imageView;
        if (!TextUtils.isEmpty(item.iconUrl)) {
            // Glide shows the placeholder while the image loads, and a thumbnail at a tenth of
            // full size before the full image arrives.
            Glide.with(context)
                    .load(item.iconUrl)
                    .placeholder(R.drawable.img_webview_title_listpopwindow_adapter_default)
                    .thumbnail(0.1f)
                    .into(imageView);
        } else if (item.iconResourceId != -1) {
            viewHolder.imageView.setImageDrawable(MainApplication.getDrawableById(item.iconResourceId));
        } else if (TextUtils.isEmpty(item.iconUrl) && item.iconResourceId == -1) {
            viewHolder.imageView.setImageResource(R.drawable.img_webview_title_listpopwindow_adapter_default);
        }
        // The last row gets a transparent divider so that no line shows under the bottom item;
        // every other row gets a fixed color.
        if (position == items.size() - 1) {
            viewHolder.ivDivideLine.setBackgroundColor(MainApplication.getColorResourceIdById(R.color.transparent));
        } else {
            viewHolder.ivDivideLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The width is recomputed after every data change, converting the dp value below to pixels
        // with dip2px.
        mListPopupWindow.setWidth(DisplayUtils.dip2px(MainApplication.getContext(), getPopWindowWithDP()));
    }

    private int getPopWindowWithDP() {
        int maxLen = 0;
        for (WebMenuItem item : items) {
            if (item.text.length() > maxLen) {
                maxLen = item.text.length();
            }
        }
        // Width in dp is (20 + 2 * 71 + 30 * longest text length) / 2, using integer division. For
        // the default items, whose texts are two characters long, that gives (20 + 142 + 60) / 2 =
        // 111 dp. An empty list gives 81 dp.
        return (20 + 71 * 2 + maxLen * 30) / 2;
    }
}
