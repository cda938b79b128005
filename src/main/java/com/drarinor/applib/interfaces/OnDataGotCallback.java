/*
 * Delivers an asynchronously obtained value, which may be null.
 */
package com.drarinor.applib.interfaces;

import android.support.annotation.Nullable;

public interface OnDataGotCallback<T> {
	void onFinish(@Nullable T t);
}
