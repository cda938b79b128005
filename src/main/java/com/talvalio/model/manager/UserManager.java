/*
 * Keeps the current user's session in static fields (token, level and a User object). Each field
 * is filled lazily on first read, from SPManager or UserDao, and is written back only when it
 * changes. Being logged in depends only on the level, while being activated depends only on the
 * token being non-empty. The class also opens the login page, wipes per-user tables and unread
 * counters in one DAO transaction, starts loading tasks and sends events on login and logout, and
 * turns sign-up and login errors into dialogs or toasts.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.DialogManager;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.YouzanManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.GetActivitiesTask;
import com.talvalio.common.task.GetUserInfoTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.task.LoadMessageCategoryTask;
import com.talvalio.database.dao.CarDao;
import com.talvalio.database.dao.MessageCategoryDao;
import com.talvalio.database.dao.MessageDao;
import com.talvalio.database.dao.UserDao;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.activity.usergrant.ResetPasswordActivity;
import com.talvalio.ui.activity.usergrant.SignupActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import com.talvalio.util.protocol.ProtocolUtil;

public class UserManager {
    public static final int USER_LEVEL_UNKNOWN = 0;
    public static final int USER_LEVEL_GUEST = 1;//游客
    public static final int USER_LEVEL_NORMAL = 2;//注册用户
    private static final String TAG = "UserManager";
    private static String token;
    /**
     * USER_LEVEL_UNKNOWN (0) means the level has not been loaded yet, so getLevel reads the stored
     * value again while the field holds 0.
     */
    private static int level;
    /**
     * Reads and writes go through User.clone(), so callers edit their own object, and those edits
     * reach this field only through saveUser.
     */
    private static User user;

    public static int getLevel() {
        // If nothing is stored, the level falls back to guest, so a new install counts as guest
        // rather than unknown.
        if (level == UserManager.USER_LEVEL_UNKNOWN) {
            level = SPManager.get("userLevel", USER_LEVEL_GUEST);
        }
        return level;
    }

    public static void setLevel(int level) {
        // The stored value is written only when the level changes, which avoids a write on every
        // setToken call.
        if (level != UserManager.level) {
            SPManager.set("userLevel", level);
            UserManager.level = level;
        }
    }

    /**
     * Passing null clears the in-memory user and hands null to UserDao.saveUser; the returned
     * result comes from the DAO.
     */
    public static boolean saveUser(@Nullable User user) {
        if (user == null) {
            UserManager.user = null;
        } else {
            UserManager.user = user.clone();
        }
        return UserDao.saveUser(UserManager.user);
    }

    public static User getUser() {
        // The user is reloaded from the database when nothing is cached or the cached user has no
        // account id, so a partly filled user is replaced by the stored row.
        if (user == null || TextUtils.isEmpty(user.getAccountId())) {
            user = UserDao.getUser();
        }
        return user.clone();
    }

    public static String getToken() {
        // An empty token counts as a cache miss, so while no token is stored every call reads
        // SPManager again and gets "".
        if (TextUtils.isEmpty(token)) {
            token = SPManager.get("token", "");
        }
        return token;
    }

    /**
     * The token is persisted only when it differs from the cached one, but the level is always
     * applied; the method returns true in every case.
     */
    public static boolean setToken(String newToken, int userLevel) {
        if (!TextUtils.equals(token, newToken)) {
            SPManager.set("token", newToken);
            token = newToken;
        }
        setLevel(userLevel);
        return true;
    }

    /**
     * Only level 2 counts as logged in, so a guest that has a token is still not logged in (see
     * isActivated).
     */
    public static boolean isLogined() {
        return getLevel() == USER_LEVEL_NORMAL;
    }

    /**
     * 清空用户数据
     */
    public static boolean wipeUserData() {
        boolean isSuccess;
        try {
            // Every step below runs inside one DAO transaction. Any exception is caught and
            // logged, and the method then returns false; otherwise it returns the Boolean produced
            // by the callable.
            isSuccess = (Boolean) UserDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The account id and device id are copied out before the table is cleared, so
                    // the new row keeps only those two fields and the device identity survives the
                    // wipe.
                    String accountId = getUser().getAccountId();
                    User user = new User(getUser().getDeviceId());
                    user.setAccountId(accountId);

                    UserDao.getInstance().clearTable(User.class);
                    // The in-memory user is refreshed from the database only when the insert
                    // reports a positive count.
                    if (UserDao.getInstance().add(user) > 0) {
                        UserDao.resetMemoryUserFromDb();
                    }
                    // All four unread counters are reset to 0 so that badges do not show counts
                    // from the previous account. Token and level are not changed by this method.
                    SPManager.storeMessageImportUnread(0);
                    SPManager.storeMessageNormalUnread(0);
                    SPManager.set("msg_total_unread_count", 0);
                    SPManager.set("message_im_unread", 0);

                    CarDao.getInstance().clearTable(Car.class);
                    // The event is sent right after the car table is cleared, so listeners reload
                    // and see an empty list.
                    EventUtil.sendEvent(new MyEvent("App_DeleteCar"), false);
                    LogUtils.i("--->", "发出车辆清除通知");

                    MessageDao.getInstance().clearTable(Message.class);
                    MessageCategoryDao.getInstance().clearTable(MessageCategory.class);
                    // A single change event covers both the message table and the category table,
                    // which are cleared together just above.
                    EventUtil.sendEvent(new MyEvent("App_MessageChanged"), false);
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "清空用户数据失败", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 若没有登录前往登录页
     */
    public static boolean checkIfLoginAndGoToLoginActivityIfNot(Context ctx) {
        // When the context is an Activity, request code 103 is used so the login result comes back
        // to it; any other context starts the login page without expecting a result.
        if (!isLogined()) {
            Intent intent = new Intent(ctx, LoginActivity.class);
            if (ctx instanceof Activity) {
                ((Activity) ctx).startActivityForResult(intent, 103);
            } else {
                ctx.startActivity(intent);
            }
        }
        // This re-checks the level instead of returning a stored flag, so right after the login
        // page is opened it normally returns false.
        return isLogined();
    }

    /**
     * 因token过期而跳转的登录页
     */
    public static void goToLoginActivityByTokenTimeOut(Activity fromActivity) {
        ToastUtil.toastFree(R.string.user_info_time_out);
        // Request code 111 lets the caller tell a login forced by token expiry apart from an
        // ordinary login (103).
        goToLoginActivity(fromActivity, 111);
    }

    /**
     * 去向登陆页
     */
    public static void goToLoginActivity(Activity fromActivity) {
        goToLoginActivity(fromActivity, 103);
    }

    /**
     * 去向登陆页
     *
     * @param fromActivity 从哪个页面点击登录
     * @param reqCode      请求登陆页的requestCode
     * @return 总是返回true
     */
    public static boolean goToLoginActivity(Activity fromActivity, int reqCode) {
        Intent intent = new Intent(fromActivity, LoginActivity.class);
        fromActivity.startActivityForResult(intent, reqCode);
        return true;
    }

    /**
     * 检验是否被提示Token过期
     *
     * @return true过期（同时跳转去登录页）<br/>false没有过期
     */
    public static boolean checkTokenTimeOut(Activity activity, BaseResponse baseResponse) {
        // The constant is on the left side of equals, so a null response code gives false instead
        // of throwing.
        if (ProtocolUtil.INVALID_TOKEN.equals(baseResponse.getCode())) {
            goToLoginActivityByTokenTimeOut(activity);
            return true;
        }
        return false;
    }

    /**
     * If CarManager has no car with this id, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
     * which removes the activities above an existing MainActivity in the task; in that case the
     * method returns false.
     */
    public static boolean checkCarIsExsit(final Activity fromActivity, final String carId) {
        boolean isExsit = true;
        Car carInfo = CarManager.getCarReturnNull(carId);
        if (carInfo == null) {
            isExsit = false;

            Intent intent = new Intent();
            intent.setClass(fromActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fromActivity.startActivity(intent);
        }
        return isExsit;
    }

    public static String getPhoneNumber() {
        // getUser returns a clone, and a null phone becomes "".
        return StringUtil.nullToEmpty(getUser().getPhone());
    }

    /**
     * @return 默认为空字符串
     */
    public static String getUserName() {
        return StringUtil.nullToEmpty(getUser().getName());
    }

    public static boolean setAccountId(String accountId) {
        // This reads, edits and saves a clone, so the change is persisted through saveUser and
        // also replaces the cached user.
        User user = getUser();
        user.setAccountId(accountId);
        return UserManager.saveUser(user);
    }

    /**
     * Five tasks are started one after another, and the login event is sent after execute() has
     * been called on all of them. isAfterRegist is only passed on in that event.
     */
    public static void onLogin(boolean isAfterRegist) {
        GetActivitiesTask getActivitiesTask = new GetActivitiesTask();
        getActivitiesTask.execute();
        new SnackAdManager.LoadSnackAdConfigTask().execute();
        new LoadMessageCategoryTask(null).execute();
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
        getUserInfoTask.execute();

        // The car-list task receives the string "App_OnLocalCarChanged", the same one onLogout
        // passes.
        new LoadCarListTask().execute("App_OnLocalCarChanged");

        EventUtil.sendLoginEvent(true, isAfterRegist);
    }

    /**
     * The logout event is sent first, then the ad config and car list are reloaded and the chat
     * and shop sessions are ended. Token, level and stored data are not changed here.
     */
    public static void onLogout() {
        EventUtil.sendLoginEvent(false, false);
        new SnackAdManager.LoadSnackAdConfigTask().execute();
        new LoadCarListTask().execute("App_OnLocalCarChanged");
        EaseChatUtil.logout();
        YouzanManager.userLogout();
    }

    /**
     * Returns one code for each filled profile field, in this fixed order. For example, a user
     * with only sex and name set gives ["taskMeSex", "taskMeNickName"].
     */
    public static List<String> getUserChangeIntegralCodes() {
        List<String> getIntegralFlags = new ArrayList<>();
        User user = getUser();
        if (!TextUtils.isEmpty(user.getSex()))
            getIntegralFlags.add("taskMeSex");
        // A location equal to the "unset" placeholder string is treated the same as an empty one.
        if (!TextUtils.isEmpty(user.getLocation()) && !MainApplication.getStringById(R.string.my_info_unset).equals(user.getLocation()))
            getIntegralFlags.add("taskMeArea");
        if (!TextUtils.isEmpty(user.getImage()))
            getIntegralFlags.add("taskMeUploadHeadImage");
        if (!TextUtils.isEmpty(user.getName()))
            getIntegralFlags.add("taskMeNickName");
        return getIntegralFlags;
    }

    /**
     * This depends only on the token and not on the level, so a guest with a token is activated
     * but not logged in.
     */
    public static boolean isActivated() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * <pre>
     * 根据异常展示消息
     * 如果是NormalException，按错误码展示对应的对话框，其它默认展示e.getMessage()
     * 如果不是NormalException，展示e.getMessage()
     * </pre>
     *
     * @param msgShownInDialog      默认消息是否是以对话框显示false 为Toast形式显示
     * @param curPhoneInputed       当前输入的手机号，可为空
     * @param onMsgShownDefCallback 默认消息显示完成后回调方法，可为空
     */
    public static void showUserGrantMsg(final Activity activity, Exception e, boolean msgShownInDialog, final String curPhoneInputed, final AsyncCallBack onMsgShownDefCallback) {
        // A null exception shows nothing. A plain exception, or a NormalException with an empty
        // error code, shows its message the default way.
        if (e == null)
            return;
        if (!(e instanceof NormalException)) {
            showUserGrantMsgInDef(activity, msgShownInDialog, e.getMessage(), onMsgShownDefCallback);
            return;
        }
        NormalException inE = (NormalException) e;
        if (TextUtils.isEmpty(inE.getErrCode())) {
            showUserGrantMsgInDef(activity, msgShownInDialog, inE.getMessage(), onMsgShownDefCallback);
            return;
        }
        CXDialog messageDialog;

        // The two phone-status codes open two-button dialogs. The SMS and phone-number error codes
        // always use an alert dialog, whatever msgShownInDialog says, and any other code falls
        // back to the default display.
        switch ((inE).getErrCode()) {

            case ProtocolUtil.CODE_UER_GRANT_PHONE_REGISTERED: //提示对话框：重设密码或修改手机号
                messageDialog = new CXDialog.CXDialogBuilder(activity)
                        .setMsg(inE.getMessage())
                        .setBtnCancelText(R.string.reset_pwd)
                        .setBtnConfirmText(R.string.modify_phone)
                        .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickCancel(View v) {//重设密码
                                // The phone extra is added only when a number was typed; the reset
                                // page is started with request code 105.
                                Intent intent = new Intent(activity, ResetPasswordActivity.class);
                                if (!TextUtils.isEmpty(curPhoneInputed)) {
                                    intent.putExtra("phone", curPhoneInputed);
                                }
                                activity.startActivityForResult(intent, 105);
                            }

                            @Override
                            public void onClickConfirm(View v) {//修改手机号
                                // "Modify phone" only hands control back to the caller through the
                                // callback, when one is given.
                                if (onMsgShownDefCallback != null)
                                    onMsgShownDefCallback.onFinish();
                            }
                        })
                        .build();
                messageDialog.show();
                messageDialog.setOnDismissListener(null);
                break;
            case ProtocolUtil.CODE_UER_GRANT_PHONE_UNREGISTERED:
                //提示对话框：注册或修改手机号
                messageDialog = new CXDialog.CXDialogBuilder(activity)
                        .setMsg(inE.getMessage())
                        .setBtnCancelText(R.string.signup)
                        .setBtnConfirmText(R.string.modify_phone)
                        .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickCancel(View v) {//注册
                                Intent intent = new Intent(activity, SignupActivity.class);
                                // Unlike the reset path, the phone extra is always added here,
                                // even when it is null or empty; sign-up is started with request
                                // code 102.
                                intent.putExtra("phone", curPhoneInputed);
                                activity.startActivityForResult(intent, 102);
                            }

                            @Override
                            public void onClickConfirm(View v) {//修改手机号
                                if (onMsgShownDefCallback != null)
                                    onMsgShownDefCallback.onFinish();
                            }

                        })
                        .build();
                messageDialog.show();
                messageDialog.setOnDismissListener(null);
                break;
            // The two cases share one branch, so both show the message in an alert that calls the
            // callback through DialogManager.
            case ProtocolUtil.CODE_UER_GRANT_SMS_SEND_ERR:
            case ProtocolUtil.CODE_UER_GRANT_PHONE_NUMBER_ERR:
                //提示对话框
                DialogManager.showMdAlert(activity, "",
                        inE.getMessage(),
                        onMsgShownDefCallback);
                break;
            default:
                showUserGrantMsgInDef(activity, msgShownInDialog, inE.getMessage(), onMsgShownDefCallback);
                break;
        }
    }

    private static void showUserGrantMsgInDef(Context activity, boolean msgShownInDialog, String msgContent, AsyncCallBack onMsgShownCallBack) {
        // A toast gives no completion signal, so on the toast path the callback runs right after
        // the toast is shown, while on the dialog path DialogManager is handed the callback.
        if (msgShownInDialog) {
            DialogManager.showMdAlert(activity, "", msgContent, onMsgShownCallBack);
        } else {
            ToastUtil.toastFree(msgContent);
            if (onMsgShownCallBack != null)
                onMsgShownCallBack.onFinish();
        }
    }

}
