package com.talvalio.common.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.OpsUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ActivateOrTokenUpdateTask;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.SignupActivity;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.IntentUtils;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlertDialogManager {

    AlertDialog dialog = null;
    static View dialogView;
    Drawable icon = null;
    String title = "";
    String message = "";
    View view = null;
    Resources res = null;
    Window window = null;
    public static boolean isDownloading = false;

    /**
     * Set to true the first time the activation-failure prompt is shown, so later calls to
     * showActivateDialogIfHasNotShow do nothing.
     */
    public static boolean isShowActivateDialog = false;

    Context context = null;
    AlertDialog.Builder builder = null;

    /**
     * Creates the builder, the AlertDialog and the Resources up front, so instance methods can
     * configure and show the dialog without building it again.
     */
    private AlertDialogManager(Context context) {
        this.context = context;
        //创建对话框
        builder = new AlertDialog.Builder(context);
        dialog = builder.create();
        res = context.getResources();
    }

    /**
     * Returns a new manager on every call rather than a shared one, so dialogs from different
     * calls never share the instance dialog.
     */
    public static AlertDialogManager getInstance(Context context) {
        return new AlertDialogManager(context);
    }

    // 最常用到的AlertDialog
    public static void showCommonDialog(final Context context, String message) {
        // The context is cast to Activity, so callers must pass an Activity. With an empty left
        // text and a null listener, only a right OK button shows, and it just closes the dialog.
        showCustomizeDialog((Activity) context, "", message, "", MainApplication.getStringById(R.string.ok), null, null, false, true);
    }

    /**
     * Shows a non-cancelable hint that closes itself after delayMillis, provided the activity is
     * not finishing and the dialog is still showing.
     */
    public static void showPromptDialog(final Activity activity, String message, int delayMillis) {
        final Dialog dialog = new Dialog(activity,
                R.style.dialogBackgroundTransparent);
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_dialog_select_jiangshizheng_to_edit, null);
        TextView hintContent = (TextView) view.findViewById(R.id.tv_hint_context);
        if (!TextUtils.isEmpty(message)) {
            hintContent.setText(message);
        }

        // Neither outside taps nor the back key close it, so the delayed Runnable is the only way
        // this dialog goes away.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }, delayMillis);

        //设置位置
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Negative y shifts the window up from its default centered spot, e.g. at density 3 the
        // offset is -300 px.
        params.y = -DisplayUtils.dip2px(activity, 100);
        window.setAttributes(params);
    }

    /**
     * For each side, a button appears only when its text is non-empty. A click calls that side's
     * listener if given; otherwise it just closes the dialog. A non-null listener must dismiss the
     * dialog itself if it should close.
     */
    public static void showCustomizeDialog(final Activity activity,
                                           String title,
                                           String message,
                                           String leftButtonText,
                                           String rightButtonText,
                                           final CustomizeDialogLister leftButtonListener,
                                           final CustomizeDialogLister rightButtonListener,
                                           boolean canceledOnTouchOutside,
                                           boolean cancelable) {

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_customize_cancel_ok, null);
        TextView messageView = (TextView) view.findViewById(R.id.tv_message);
        Button btConfirm = (Button) view.findViewById(R.id.bt_ok);
        Button btCancel = (Button) view.findViewById(R.id.bt_cancel);
        View lineBetweenCancelAndOk = view.findViewById(R.id.line_betweenCancelAndOk);
        View lineBetweenTopAndBottom = view.findViewById(R.id.line_betweenTopAndBottom);
        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);


        // 标题为空时不显示标题
        if (!TextUtils.isEmpty(title)) {
            // Sets the AlertDialog's own title, not a view in the custom layout.
            dialog.setTitle(title);
        }

        //设置Message
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);

            // Left-align when the content exceeds 12 characters
            if (messageView.length() > 12) {
                messageView.setGravity(Gravity.LEFT);
            }
        }

        //设置左边按钮
        if (!TextUtils.isEmpty(leftButtonText)) {
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText(leftButtonText);
            btCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (leftButtonListener != null) {
                        leftButtonListener.onClick(dialog);
                    } else {
                        closeDialogIfExisted(dialog);
                    }
                }
            });
        } else {
            btCancel.setVisibility(View.GONE);
        }

        //设置右边的按钮
        if (!TextUtils.isEmpty(rightButtonText)) {
            btConfirm.setVisibility(View.VISIBLE);
            btConfirm.setText(rightButtonText);
            btConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (rightButtonListener != null) {
                        rightButtonListener.onClick(dialog);
                    } else {
                        closeDialogIfExisted(dialog);
                    }
                }
            });
        } else {
            btConfirm.setVisibility(View.GONE);
        }

        // The divider between the buttons is drawn only when both are visible. With a single
        // button it is hidden so no stray line sits beside it.
        if (btCancel.getVisibility() == View.VISIBLE && btConfirm.getVisibility() == View.VISIBLE) {
            lineBetweenCancelAndOk.setVisibility(View.VISIBLE);
        } else {
            lineBetweenCancelAndOk.setVisibility(View.GONE);
        }

        // With no buttons at all, the whole bottom bar and its top divider are removed, leaving
        // only the message.
        if (btCancel.getVisibility() == View.GONE && btConfirm.getVisibility() == View.GONE) {
            lineBetweenTopAndBottom.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // Showing is skipped for a finishing activity. The view and width are still applied to the
        // unshown dialog.
        if(!activity.isFinishing()) {
            dialog.show();
        }
        // AlertDialog installs its own layout when first shown, so the custom view is set after
        // show() to replace it.
        dialog.setContentView(view);
        //修改宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int paddingX = DisplayUtils.dip2px(MainApplication.getContext(), 32);
        // Width is the screen width minus 32dp, e.g. 1080 px minus 96 px at density 3 gives 984
        // px.
        params.width = DisplayUtils.getScreenWidth(activity) - paddingX;
        window.setAttributes(params);
    }

    /**
     * 根据条件判断是否finish当前Activity
     */
    public static void showCommonDialogPositionFinish(final Activity targetActivity, String message, final boolean isFinish) {
        // OK goes in the left slot, and the empty right text hides the other button, giving one
        // button. That button closes the dialog and finishes the activity only when isFinish is
        // true.
        showCustomizeDialog(targetActivity, "", message, MainApplication.getStringById(R.string.ok), "", new CustomizeDialogLister() {
            @Override
            public void onClick(AlertDialog dialog) {
                closeDialogIfExisted(dialog);
                if (isFinish && !targetActivity.isFinishing()) {
                    targetActivity.finish();
                }
            }
        }, null, true, true);
    }

    /**
     * Posts the dialog to the given Handler so it can be requested from a worker thread. The
     * handler's Looper must be the UI thread for the dialog to show.
     */
    public static void showCommonDialogPositionFinishInThread(final Activity targetActivity, final String message, final boolean isFinish, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showCommonDialogPositionFinish(targetActivity, message, isFinish);
            }
        });
    }

    //常用的通过按钮finish当前activity
    public void showCommonDialogConfirmFinish(final Activity targetActivity, String message) {
        // Works on the instance dialog from the constructor, so buttons, title and message must be
        // set before show().
        title = res.getString(R.string.warm_prompt);
        this.message = message;
        // Cancel only dismisses. OK finishes the target activity unless it is null or already
        // finishing.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (targetActivity != null && !targetActivity.isFinishing()) {
                    targetActivity.finish();
                }
            }
        });
        dialog.setTitle(title);//设置标题
        dialog.setMessage(message);//设置消息
        // Outside taps do not close it, but the back key still can, since cancelable is left
        // unchanged.
        dialog.setCanceledOnTouchOutside(false); //设置是否点击AlertDialog 以外区域关闭对话框
        dialog.show();
    }

    /**
     * 设置网络错误确认框
     */
    public CXDialog showNetworkConfirmDialog(final Activity activity) {
        // Title and message are joined with a newline into one CXDialog message, because the
        // builder is given only a message.
        this.title = this.context.getString(R.string.warm_prompt);
        this.message = this.context.getString(R.string.network_dialog_message);
        CXDialog networkErrorDialog = new CXDialog.CXDialogBuilder(activity)
                .setMsg(title + "\n" + message)
                .setBtnConfirmText(R.string.config_network)
                .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                    @Override
                    public void onClickConfirm(View view) {
                        // The settings intent from Utils.NetworkUtils is started from the context
                        // stored at construction, not from the activity argument.
                        Intent intent = Utils.NetworkUtils.getNetworkServiceIntent();
                        AlertDialogManager.this.context.startActivity(intent);
                        AlertDialogManager.this.dialog.dismiss();
                    }

                    @Override
                    public void onClickCancel(View view) {

                    }
                }).build();
        networkErrorDialog.setCanceledOnTouchOutside(false);
        networkErrorDialog.show();
        return networkErrorDialog;
    }

    /**
     * 显示激活失败对话框
     */
    public static void showActivateDialogIfHasNotShow(final Activity activity) {
        // Shows only when there is no token, the prompt has not been shown before and the
        // activation/token task is not running.
        boolean isTokenNull = TextUtils.isEmpty(UserManager.getToken());
        if (isTokenNull && !isShowActivateDialog && !ActivateOrTokenUpdateTask.isRunning) {
            // The flag is set before showing, so a second call made while this dialog is open is
            // ignored.
            isShowActivateDialog = true;
            AlertDialogManager.showSystemCustomizeDialog(activity,
                    MainApplication.getStringById(R.string.warm_prompt),
                    "激活失败，请检查网络后下拉刷新",
                    MainApplication.getStringById(R.string.ok), "",
                    null, null,
                    false, false);
        }
    }

    /**
     * Convenience overload that defaults to no outside-tap closing but a cancelable dialog.
     */
    public static void showSystemCustomizeDialog(BaseActivity activity,
                                                 String title,
                                                 String message,
                                                 String leftButtonText,
                                                 String rightButtonText,
                                                 final DialogInterface.OnClickListener leftButtonListener,
                                                 final DialogInterface.OnClickListener rightButtonListener) {
        showSystemCustomizeDialog(activity, title, message, leftButtonText, rightButtonText, leftButtonListener, rightButtonListener, false, true);
    }

    /**
     * Wraps DialogInterface listeners in CustomizeDialogLister so the shared layout can be used.
     * Both wrappers are non-null, so the dialog closes after either click even when the caller
     * passed null.
     */
    public static void showSystemCustomizeDialog(final Activity activity,
                                                 String title,
                                                 String message,
                                                 String leftButtonText,
                                                 String rightButtonText,
                                                 final DialogInterface.OnClickListener leftButtonListener,
                                                 final DialogInterface.OnClickListener rightButtonListener,
                                                 boolean canceledOnTouchOutside,
                                                 boolean cancelable) {
        // Left click dismisses first and then calls the listener with which = 0; right click calls
        // the listener first and dismisses afterwards. A listener that checks isShowing will see a
        // different state on each side.
        showCustomizeDialog(activity, title, message, leftButtonText, rightButtonText, new CustomizeDialogLister() {
            @Override
            public void onClick(AlertDialog dialog) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (leftButtonListener != null) {
                    leftButtonListener.onClick((dialog), 0);
                }
            }
        }, new CustomizeDialogLister() {
            @Override
            public void onClick(AlertDialog dialog) {
                if (rightButtonListener != null) {
                    rightButtonListener.onClick(dialog, 0);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, canceledOnTouchOutside, cancelable);
    }

    public static void showExitDialog(final Activity targetActivity) {
        // Confirm hands the activity to MainApplication.exitApp to leave the app; cancel or an
        // outside tap only closes the dialog.
        CXDialog networkErrorDialog = new CXDialog.CXDialogBuilder(targetActivity)
                .setBtnConfirmText(R.string.ok)
                .setBtnCancelText(R.string.cancel)
                .setMsg(MainApplication.getStringById(R.string.confirm_exit))
                .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                    @Override
                    public void onClickConfirm(View view) {
                        //如果是Exit，则退出整个App
                        MainApplication.exitApp(targetActivity);
                    }

                    @Override
                    public void onClickCancel(View view) {

                    }
                }).build();
        networkErrorDialog.setCanceledOnTouchOutside(true);
        networkErrorDialog.show();
    }

    /**
     * The caller's listener handles both the delete and the cancel clicks. Outside taps do not
     * close it.
     */
    public static void showDeletePhotoDialog(Activity activity, CXDialog.OnDialogClickListener onDialogClickListener) {
        CXDialog promptDialog = new CXDialog.CXDialogBuilder(activity)
                .setBtnConfirmText(R.string.common_delete)
                .setBtnCancelText(R.string.activity_upload_xing_shi_zheng_cancel)
                .setMsg(MainApplication.getStringById(R.string.activity_upload_photo_delete_prompt))
                .setOnDialogClickListener(onDialogClickListener)
                .build();
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.show();
    }

    /**
     * 显示添加车辆提示对话框
     */
    public static AlertDialog showAddCarHelp(Activity activity) {
        // Shortcut for showImageHelp with the vehicle-license help image.
        return showImageHelp(activity, R.drawable.img_common_xing_shi_zheng_shou_ye);
    }

    /**
     * 显示图片提示对话框
     */
    public static AlertDialog showImageHelp(Activity activity, int resId) {
        // Shows a full-width image that closes when the image or the area outside is tapped. The
        // dialog is returned so the caller can close it early.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_info_help, null);
        ImageView ivHelp = (ImageView) view.findViewById(R.id.iv_help);
        ivHelp.setImageResource(resId);
        // 点击图片关闭对话框
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogManager.closeDialogIfExisted(dialog);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // As in showCustomizeDialog, the view is set after show() so it replaces the AlertDialog's
        // default layout.
        dialog.setContentView(view);
        //修改宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int paddingX = DisplayUtils.dip2px(MainApplication.getContext(), 32);
        params.width = DisplayUtils.getScreenWidth(activity) - paddingX;
        window.setAttributes(params);

        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * Receives the dialog itself so the handler can decide whether and when to dismiss it;
     * showCustomizeDialog does not dismiss after calling it.
     */
    public interface CustomizeDialogLister {
        void onClick(AlertDialog dialog);
    }

    /**
     * Does nothing for a null dialog or one already closed, so it can be called from any click
     * path.
     */
    public static void closeDialogIfExisted(AlertDialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    public static Dialog showUpgradeDialog(final Activity targetActivity, final String address, String isForce, String image, String text) {
        // Only the exact string "1" forces the upgrade; null or any other value gives an optional
        // one.
        final boolean isForceUpgrade = "1".equals(isForce);
        final AlertDialog dialog = new AlertDialog.Builder(targetActivity).create();
        View dialogView = LayoutInflater.from(targetActivity).inflate(R.layout.view_alertdialog_update, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_update_content);
        // Replaces a literal backslash-n pair in the text with a real line break, e.g. "a\\nb"
        // becomes two lines. The text must not be null.
        if (text.contains("\\n")) {
            text = text.replace("\\n", "\n");
        }
        tvContent.setText(text);
        ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.img_icon);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        //设置图片
        Glide.with(targetActivity)
                .load(image)
                .placeholder(R.drawable.img_update_app_popup_win)
                .thumbnail(0.1F)
                .into(ivIcon);

        //按钮
        if (isForceUpgrade) {
            dialogView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //用户点击了取消按钮，则说明他忽略了更新
                SPManager.setIgnoreDate(new Date());
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDownload(targetActivity, address);
                // Forced upgrades keep the dialog open after the download starts; optional ones
                // close it.
                if (dialog != null && dialog.isShowing() && !isForceUpgrade) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getRepeatCount();
                }
                // Returning false leaves back-key handling to the dialog, which, being
                // non-cancelable, stays open.
                return false;
            }
        });
        dialog.show();

        //修改宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is the screen width minus 50dp, set before the content view is attached.
        params.width = DisplayUtils.getScreenWidth(targetActivity) - DisplayUtils.dip2px(targetActivity, 50);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(dialogView);
        return dialog;
    }

    public static void showNewVersionDialog(final Activity targetActivity,
                                            final String address,
                                            final String release,
                                            final String isForce) {

        // Runs on the UI thread so it can be called from a network callback.
        targetActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //防止重复提示更新
                SharedPreferences sharedPreferences = targetActivity
                        .getPreferences(Context.MODE_PRIVATE);
                // A true value stored under the download address in this activity's preferences
                // suppresses the prompt. This method only reads that key.
                if (sharedPreferences.getBoolean(address, false)) {
                    return;
                }

                ToastUtil.cancelToast();
                //更新提示文案
                String prompt = "1".equals(isForce) ? "\n" + release : "";
                String canceText = MainApplication.getStringById(R.string.cancel);
                //强制更新时，不能取消
                canceText = "1".equals(isForce) ? "" : canceText;
                CXDialog promptDialog = new CXDialog.CXDialogBuilder(targetActivity)
                        .setBtnConfirmText(R.string.update)
                        .setBtnCancelText(canceText)
                        .setMsg(targetActivity.getString(R.string.new_version) + prompt)
                        .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickConfirm(View view) {
                                toDownload(targetActivity, address);
                            }

                            @Override
                            public void onClickCancel(View view) {

                            }
                        }).build();
                promptDialog.setCanceledOnTouchOutside(false);
                promptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // For a forced update, the first back-key event (repeat count 0) exits the
                        // app; returning false lets the dialog handle the key as usual.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            //如果是强制更新，按下返回键时，应关闭App进程
                            if ("1".equals(isForce)) {
                                MainApplication.exitApp(targetActivity);
                            }
                        }
                        return false;
                    }
                });

                //防止当前Activity已经被销毁，报错
                if (!targetActivity.isFinishing()) {
                    promptDialog.show();
                }
            }
        });

    }

    private static void toDownload(Activity activity, String address) {

        // Below API 14 the address is opened in a browser through ACTION_VIEW if some activity can
        // handle it; otherwise a toast is shown. The flag is not touched on this path.
        if (MyAppUtils.getAndroidSDKVersion() < 14) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            if (IntentUtils.isActivityIntentAvailable(activity, intent)) {
                activity.startActivity(intent);
            } else {
                ToastUtil.toastShortInThread(activity, R.string.can_not_find_browser);
            }
            return;
        }

        // The flag is static, so a second confirm from any upgrade dialog while it is set only
        // shows the "updating" toast.
        if (isDownloading) {
            ToastUtil.toastShortInThread(activity, R.string.client_updating);
            return;
        }
        isDownloading = true;
        //弹出顶部通知Notification进行下载
        MyNotificationManager.progressNotification(activity, address);

    }

    /**
     * Both buttons record a statistics event before acting; confirm also opens the permission
     * manager through OpsUtils.
     */
    public static Dialog showNotificationPermissionDialog(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_notification_permission_open_tip, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatistics.onEvent(R.string.cxy_event_open_notification_permission_action_cancel);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatistics.onEvent(R.string.cxy_event_open_notification_permission_action_confirm);
                OpsUtils.openPermissionMgr(activity);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();

        //修改宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixed size of 290 by 262 dp, e.g. 870 by 786 px at density 3, matching the guide layout.
        params.width = DisplayUtils.dip2px(activity, 290);
        params.height = DisplayUtils.dip2px(activity, 262);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(dialogView);
        return dialog;
    }

    /**
     * 注册引导
     */
    public static Dialog showRegisterGuideDialog(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_register_guide, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatistics.onEvent(R.string.cxy_event_register_guide_action_cancel);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStatistics.onEvent(R.string.cxy_event_register_guide_action_confirm);
                Intent intent = new Intent(activity, SignupActivity.class);
                // The signup screen is started with request code 102, so the calling activity's
                // onActivityResult must check for 102 to see the outcome.
                activity.startActivityForResult(intent, 102);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();

        //修改宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Same fixed 290 by 262 dp size as the notification permission guide.
        params.width = DisplayUtils.dip2px(activity, 290);
        params.height = DisplayUtils.dip2px(activity, 262);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(dialogView);
        return dialog;
    }


    public interface SelectDialogCallback{
        void callback(boolean isOK);
    }



    /**
     * @param monthOfYear 0-11
     */
    public static DatePickerDialog showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener
            , int year, int monthOfYear, int dayOfMonth) {
        // Sets the process-wide default locale to simplified Chinese before the picker is built,
        // so this also affects later locale-dependent formatting anywhere in the app.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        DatePickerDialog dialog = new DatePickerDialog(context
                , listener
                , year
                , monthOfYear
                , dayOfMonth);
        dialog.show();
        return dialog;
    }

    /**
     * Opens the picker on today's date. Calendar.MONTH is already 0-based, matching monthOfYear.
     */
    public static DatePickerDialog showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        return showDatePicker(context, listener
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static DatePickerDialog showDatePicker(Context context, Date initDate, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        // A null initDate keeps the Calendar at the current time, so the picker opens on today.
        if (initDate != null) {
            calendar.setTime(initDate);
        }
        return showDatePicker(context, listener
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 照相错误弹框
     */
    public static void showCameraErrorDialog(final Activity activity) {
        // Only the right OK button is shown. It closes the dialog and finishes the activity, and
        // the dialog cannot be cancelled, so that is the only way out.
        showCustomizeDialog(activity, "", "抱歉，您禁用了违章查询App使用相机或者相机被占用.您可以尝试以下两种方法:\n"
                + "\b\b\b\b\b\b\b\b" + "方法1:打开手机内置的\'安全中心App\'->权限设置功能->安应用管理权限->打开违章查询App拍照权限;\n"
                + "\b\b\b\b\b\b\b\b" + "方法2:到手机的\'设置\'->应用程序->找到违章查询App->权限管理->打开拍照权限", "", MainApplication.getStringById(R.string.ok), null, new CustomizeDialogLister() {
            @Override
            public void onClick(AlertDialog dialog) {
                closeDialogIfExisted(dialog);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }, false, false);
    }
}
