/*
 * Base activity that gives subclasses a short-toast helper which skips null or empty messages.
 */
package com.drarinor.paymodule.view;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtil;

public class BaseActivity extends Activity {

    public void toastShort(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.toastShort(this, msg);
        }
    }
}
