package com.talvalio.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 通用对话框
 */
public class MyAlertDialog extends Dialog {

    public MyAlertDialog(Context context) {
        super(context);
    }
}
