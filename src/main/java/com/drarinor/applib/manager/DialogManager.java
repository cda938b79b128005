package com.drarinor.applib.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.widget.CXDialog;

/**
 * 对话框管理者
 */

public class DialogManager {

    /**
     * 展示带按钮回调的对话框
     */
    public static CXDialog showMdDialog(Context context, String title, String msg, CXDialog.OnDialogClickListener dialogClickListener) {
        // The dialog is built and shown at once, and is returned already showing.
        CXDialog mdDialog = new CXDialog.CXDialogBuilder(context)
                .setTitle(title)
                .setMsg(msg)
                .setOnDialogClickListener(dialogClickListener)
                .build();
        mdDialog.show();
        return mdDialog;
    }

    /**
     * 展示带按钮回调的对话框
     * (已处理了回调函数，点击任意按钮都回调onConfirmListener)
     */
    public static CXDialog showMdAlert(Context context, String title, String msg, final AsyncCallBack onConfirmListener) {
        final boolean[] finished = new boolean[1];
        CXDialog mdDialog = new CXDialog.CXDialogBuilder(context)
                .setTitle(title)
                .setMsg(msg)
                .setBtnCancelText("")
                .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                    // Only confirm calls onConfirmListener here. Cancel does nothing, but the
                    // dismiss listener below calls it if it has not run yet.
                    @Override
                    public void onClickConfirm(View v) {
                        if (onConfirmListener != null && !finished[0]) {
                            finished[0] = true;
                            onConfirmListener.onFinish();
                        }
                    }

                    @Override
                    public void onClickCancel(View v) {

                    }
                })
                .build();
        mdDialog.show();
        // Any dismissal, such as back or a touch outside, also runs onConfirmListener unless it
        // already ran. Callers should not rely on it meaning the user confirmed.
        mdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onConfirmListener != null && !finished[0]) {
                    finished[0] = true;
                    onConfirmListener.onFinish();
                }
            }
        });
        return mdDialog;
    }
}
