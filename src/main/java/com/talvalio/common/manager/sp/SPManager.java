/*
 * Persists app settings in SharedPreferences on top of BaseSpManager. The typed get/set overloads
 * pass through to BaseSpManager's getValue and setValue. The remaining helpers each open a named
 * preferences file through getSp: person values, the common file for the key-update flag and push
 * status, the "setting" file for dates, check and encrypted time, and separate files for unread
 * counts and the uninstall flag. A value written by one helper can be read only by its matching
 * getter on the same file and key.
 */
package com.talvalio.common.manager.sp;

import android.content.SharedPreferences;

import com.drarinor.applib.manager.BaseSpManager;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.drarinor.applib.utils.crypt.ThreeDES;

import java.util.Date;

public class SPManager extends BaseSpManager  {

    /**
     * Persisted by constant name and restored with valueOf.
     */
    public enum PushStatus{
        ON,
        OFF
    }

    // 记录"推送状态的开/关"
    public static final String PUSH_STATUS = "push_status";
    public static final String PUSH_VOICE = "push_voice";
    public static final String PUSH_VIBRATION = "push_vibration";
    public static final String PUSH_SHOW_DETAIL = "push_show_detail";

    /**
     * Keys used inside the FILENAME ("setting") preferences file.
     */
    private static String INGNORE_DATE = "ingnore_date";
    private static String NOW = "now";
    private static String CHECK = "check";
    private static String TIME = "time";
    private static String FILENAME = "setting";

    // 记录密钥是否更新成功
    public static final String IS_UPDATE_KEY_SUCCESS = "is_update_key_success";

    private static String UNINSTALL = "app_is_uninstall";
    private static String APP_UNINSTALL = "app_uninstall";

    public static final String DISPLAY_PERMISSION_INTRO = "isplayPermissionIntro";
    public static final String DISPLAY_PRIVACY_POLICY = "displayPrivacyPolicy";
    public static final String DISPLAY_LOCATION_TOAST = "displayLocationToast";

    public static final String IS_EVER_LAUNCH_APP = "isEverLaunchApp";
    public static final String PUSH_MSG_IDS_TO_UPLOAD = "pushMsgIdsToUpload";
    public static final String SP_NAME_COMMON = "common_sp_name";
    public static final String SP_NAME_PERSON = "sp_name_person";
    public static final String LAST_PUSH_REG_ID_ASYNC_ACCOUNT_ID = "last_push_reg_id_async_account_id";
    public static final String LAST_SHOW_NOTIFICATION_PERMISSION_TIME = "last_show_notification_permission_time";
    public static String LAST_INSTALLED_APP_PACKAGE_NAME_UPLOAD_TIME = "getAppInfoLastTime";
    public static final String TOKEN = "token";
    public static final String USER_LEVEL = "userLevel";
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    public static final String ADD_CAR_PROVINCE_UPDATE_TIME = "addCarPrinceUpdateTime";
    public static final String HOTFIX_VERSION_JSON = "hotfixVersionJson";
    public static final String SPLASH_GIF_URL_KEY = "splashUrl";
    public static final String SPLASH_GIF_PATH_KEY = "splashGif";
    public static final String CHANNEL = "channel";
    public static final String MSG_TOTAL_UNREAD_COUNT = "msg_total_unread_count";
    public static final String MINE_TOTAL_COUNT = "mine_total_count";
    public static final String PERSON_TOTAL_INTEGRAL = "person_total_integral";
    public static final String FUNCTION_SCROLLER_PLAYED_VERSION = "function_scroller_played_version";
    /**
     * im的未读消息数
     */
    public static final String MESSAGE_IM_UNREAD = "message_im_unread";
    /**记录上次登录的手机号*/
    public static final String LAST_LOGIN_PHONE = "lastLoginPhone";

    public static String get(String key,String defaultValue){
        // The result is cast to the requested type; a value stored under this key with another
        // type makes the cast throw ClassCastException.
        return (String) getValue(key, defaultValue);
    }

    public static boolean set(String key,String defaultValue){
        return setValue(key, defaultValue);
    }

    public static boolean get(String key,boolean defaultValue){
        // Boxing the default lets it pass to getValue; the result is unboxed on return.
        return (Boolean) getValue(key, (Boolean)defaultValue);
    }

    public static boolean set(String key,boolean defaultValue){
        return setValue(key, defaultValue);
    }

    public static int get(String key,int defaultValue){
        return (Integer) getValue(key, (Integer)defaultValue);
    }

    public static boolean set(String key,int defaultValue){
        return setValue(key, defaultValue);
    }

    public static long get(String key,long defaultValue){
        return (Long) getValue(key, (Long)defaultValue);
    }

    public static boolean set(String key,long defaultValue){
        return setValue(key, defaultValue);
    }

    public static String getPersonSp(String key){
        SharedPreferences sp = getSp(SP_NAME_PERSON);
        // A missing key yields an empty string.
        return sp.getString(key, "");
    }

    public static boolean setPersonSp(String key, String value){
        SharedPreferences sp = getSp(SP_NAME_PERSON);
        return sp.edit().putString(key,  value).commit();
    }

    public static void setKeyIsUpdated(boolean isUpdate) {
        SharedPreferences mySharePreferences = getSp(SP_NAME_COMMON);
        SharedPreferences.Editor editor = mySharePreferences.edit();
        // The commit result is discarded, so callers cannot tell whether the write failed.
        editor.putBoolean(IS_UPDATE_KEY_SUCCESS, isUpdate).commit();
    }

    public static boolean getKeyIsUpdated() {

        SharedPreferences mySharePreferences = getSp(SP_NAME_COMMON);
        return mySharePreferences.getBoolean(IS_UPDATE_KEY_SUCCESS, false);
    }

    public static void storePushStatus(PushStatus status) {
        SharedPreferences.Editor editor = getSp(SP_NAME_COMMON).edit();
        editor.putString(PUSH_STATUS, status.toString()).commit();
    }

    /**
     * Defaults to ON when nothing is stored. valueOf throws IllegalArgumentException if the stored
     * text is not a constant name.
     */
    public static PushStatus getPushStatus() {
        SharedPreferences shared = getSp(SP_NAME_COMMON);
        return PushStatus.valueOf(shared.getString(PUSH_STATUS,PushStatus.ON.toString()));
    }

    public static boolean setIgnoreDate(Date date) {
        SharedPreferences sp = getSp(FILENAME);
        SharedPreferences.Editor editor = sp.edit();
        // The date is stored as text formatted with DateUtil.FORMAT_LONG.
        editor.putString(INGNORE_DATE, DateUtil.format(date,DateUtil.FORMAT_LONG));
        return editor.commit();
    }

    public static boolean setNow(long time){
        SharedPreferences sp = getSp(FILENAME);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(NOW, time);
        return editor.commit();
    }

    public static long getNow(){
        SharedPreferences sp = getSp(FILENAME);
        // Returns 0 when setNow was never called.
        return sp.getLong(NOW, 0);
    }

    public static boolean setCheck(String check){
        SharedPreferences sp = getSp(FILENAME);
        return sp.edit().putString(CHECK, check).commit();
    }

    public static String getCheck(){
        SharedPreferences sp = getSp(FILENAME);
        // Falls back to the default_check string resource.
        String check = sp.getString(CHECK, MainApplication.getStringById(R.string.default_check));
        return check;
    }

    // 时间加密后存储, getTime 解密读取
    public static boolean setTime(String time){
        // If encryption throws, the error is logged and the plaintext is stored unchanged.
        try{
            time = ThreeDES.encrypt(time);
        }catch (Exception e){
            LogUtils.e(TAG, "An error occur when encrpt time in " + TAG, e);
        }
        SharedPreferences sp = getSp(FILENAME);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TIME, time);
        return editor.commit();
    }

    public static String getTime(){
        SharedPreferences sp = getSp(FILENAME);
        String time = "";
        try{
            // The resource default also goes through decrypt. Any decryption failure is logged,
            // and "" is returned.
            time = ThreeDES.decrypt(sp.getString(TIME, MainApplication.getStringById(R.string.default_time)));
        }catch (Exception e){
            LogUtils.e(TAG, "An error occur when decrpt time in " + TAG, e);
        }

        return time;
    }

    /**
     * Name of the unread-count preferences file and its two keys.
     */
    private static String MESSAGE_UNREAD = "message_unRead";
    private static String MESSAGE_IMPORTANT_UNREAD = "message_important_unread";
    private static String MESSAGE_NORMAL_UNREAD = "message_normal_unread";
    public static int getMessageImportUnread(){
        SharedPreferences shared = getSp(MESSAGE_UNREAD);
        // A missing key gives 0 both through this check and through the getInt default.
        if (shared.contains(MESSAGE_IMPORTANT_UNREAD) == false){
            return 0;
        }else {
            return shared.getInt(MESSAGE_IMPORTANT_UNREAD,0);
        }
    }

    public static void storeMessageImportUnread(int count){
        SharedPreferences.Editor editor = getSp(MESSAGE_UNREAD).edit();
        // The commit result is discarded here too.
        editor.putInt(MESSAGE_IMPORTANT_UNREAD,count).commit();
    }

    public static int getMessageNormalUnread(){
        SharedPreferences shared = getSp(MESSAGE_UNREAD);
        return shared.getInt(MESSAGE_NORMAL_UNREAD,0);
    }

    public static void storeMessageNormalUnread(int count){
        SharedPreferences.Editor editor = getSp(MESSAGE_UNREAD).edit();
        editor.putInt(MESSAGE_NORMAL_UNREAD,count).commit();
    }

    public static boolean getAppUninstall(){
        SharedPreferences shared = getSp(APP_UNINSTALL);
        // Reads from the "app_uninstall" file under the "app_is_uninstall" key, defaulting to
        // false.
        return shared.getBoolean(UNINSTALL, false);
    }

    public static void storeAppUninstall(boolean uninstall){
        SharedPreferences.Editor editor = getSp(APP_UNINSTALL).edit();
        editor.putBoolean(UNINSTALL, uninstall).commit();
    }
}
