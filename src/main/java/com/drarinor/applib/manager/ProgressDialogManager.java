/*
 * Shows a CxyProgressDialog through overloads that fill in defaults, and dismisses a dialog only
 * when it is showing. The defaults are no message, cancelable, and no cancel listener. Dismissal
 * either runs on the calling thread or is handed to the activity's UI thread, so code on a worker
 * thread can close a dialog.
 */
package com.drarinor.applib.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

import com.drarinor.applib.widget.CxyProgressDialog;

public class ProgressDialogManager {
    /**
     * 关闭可能存在的对话框(注意:这里的操作是同步的)
     *
     * @param pd 默认的等待框
     */
    public static void closedPdIfExsisted(final Dialog pd) {
        // A null or already hidden dialog is ignored. The dismiss runs on the caller's thread, so
        // the caller must be on the dialog's UI thread.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }

    /**
     * 关闭可能存在的对话框(通常以异步方式在子线程中调用此方法，所以在子线程中获取到的Activity实例，可能还没渲染完，
     * 所以这里会出现非UI线程引起的Dialog关闭异常，必须在界面渲染完成后，执行pd.dismiss()才有效果)
     *
     * @param activity 在子线程调用此方法后，需要借助此实例，将任务交由UI主线程操作
     * @param pd       默认的等待框
     */
    public static void closedPdIfExsisted(final Activity activity, final Dialog pd) {
        // When the activity is null or finishing, nothing is posted and the dialog is left as it
        // is.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread. Otherwise it queues
        // the task on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The showing state is checked again when the task runs, because it can change
                // between posting and running.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    public static CxyProgressDialog show(Context context, CharSequence message,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
       return CxyProgressDialog.show(context, message, cancelable, cancelListener);
    }

    public static CxyProgressDialog show(Context context) {
        // Defaults: no message, cancelable, and no cancel listener.
        return show(context, null, true, null);

    }

    public static CxyProgressDialog show(Context context, CharSequence message,
                                         boolean cancelable) {
       return show(context, message, cancelable, null);
    }

    public static CxyProgressDialog show(Context context, @StringRes int messageId,
                                         boolean cancelable) {
        // The string resource is resolved with the given context before delegating.
        return show(context, context.getString(messageId), cancelable, null);
    }


    public static CxyProgressDialog show(Context context, boolean cancelable) {
        return show(context, null, cancelable, null);
    }
}
