/*
 * Builds a Toast that shows the custom_toast layout, with the given text in its tvToastContent
 * view. The factory returns a plain Toast rather than a CustomToast, and the caller must still
 * call show().
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.R;

public class CustomToast extends Toast {
	public CustomToast(Context context) {
		super(context);
	}

	public static Toast makeCustomText(Context context, CharSequence text,int duration) {
		Toast result = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.custom_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.tvToastContent);
		tv.setText(text);
		result.setView(v);
		result.setDuration(duration);
		return result;
	}
}
