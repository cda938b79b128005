package com.drarinor.applib.widget.thirdparty.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 描述：Holder
 */
public interface Holder<T> {
    /**
     * create view
     */
    View createView(Context context, int position, T data);

    /**
     * update UI
     */
    void updateUI(Context context, int position, T data);
}
