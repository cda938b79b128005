/*
 * Shows a small, centred, untitled progress dialog with a message. The static show() fills in a
 * default message and refuses to show over a finishing Activity. Showing runs onCreate, which
 * loads the layout, sizes the window to a 120 dp square and puts the constructor's message into
 * the text view.
 */
package com.drarinor.applib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.StringUtil;

/**
 * @类描述 通用进度条对话框
 * =========================================================*/
public class CxyProgressDialog extends Dialog {
    private TextView tvMsg;
    private Window mWindow;
    private Context mContext;
    private final CharSequence message;

    public CxyProgressDialog(Context context, CharSequence message) {
        super(context);
        this.mContext = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_base_progress);
        mWindow = getWindow();
        initWindow();
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        // Applies the constructor message. Calls to setMessage before this point have no effect
        // because tvMsg is still null.
        setMessage(message);
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Converted to pixels for the screen density, e.g. 240 px at density 2.0.
        int dp120 = DisplayUtils.dip2px(mContext, 120f);
        lp.width = dp120;
        lp.height = dp120;
        lp.gravity = Gravity.CENTER;
        mWindow.setAttributes(lp);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

    }

    public CxyProgressDialog setMessage(CharSequence message) {
        if (tvMsg != null) {
            tvMsg.setText(StringUtil.nullToEmpty(message));
        }
        return this;
    }

    public static CxyProgressDialog show(Context context, CharSequence message,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // A null or empty message falls back to the wait_a_minute string.
        if (TextUtils.isEmpty(message))
            message = context.getString(R.string.wait_a_minute);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Returns null instead of showing over a finishing Activity, so callers must check the
            // result before using it.
            if (activity.isFinishing())
                return null;
        }
        CxyProgressDialog dialog = new CxyProgressDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // show() triggers onCreate, so the message and window size are applied here.
        dialog.show();
        return dialog;
    }
}
