/*
 * Callback contract that reports a clicked item's position to the listener.
 */
package com.drarinor.applib.widget.thirdparty.convenientbanner.listener;

/**
 * 描述：OnItemClickListener
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
