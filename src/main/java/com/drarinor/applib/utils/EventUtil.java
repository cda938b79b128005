/*
 * Thin wrapper over the default greenrobot EventBus for app-wide MyEvent messages, which carry a
 * string tag from EventTag and a data map keyed by the EVENT_PARAMS constants. Subscribers
 * register and unregister through this class, and senders post either normally or sticky. A sticky
 * event stays stored on the bus so subscribers that register later still receive it, until
 * removeEvent clears it. sendLoginEvent is the one prepared sender, building the login payload and
 * posting it non-sticky.
 */
package com.drarinor.applib.utils;

import com.drarinor.applib.bean.MyEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EventUtil {

    /**
     * Keys for the map set as event data; sendLoginEvent fills the two login keys.
     */
    public static final String EVENT_PARAMS_KEY_IS_LOGIN = "isLogin";
    public static final String EVENT_PARAMS_KEY_IS_CHANGED_USER = "isChangedUser";

    public static final String EVENT_PARAMS_KEY_BLOCKS = "blocks";
    public static final String EVENT_PARAMS_KEY_BLOCK_POSITION = "position";
    public static final String EVENT_PARAMS_KEY_VIOLATION_OUTLINES = "violationOutlines";

    public static final String EVENT_PARAMS_KEY_CAR_ID = "carId";


    public static void sendLoginEvent(boolean isLogin, boolean isChangedUser) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put(EVENT_PARAMS_KEY_IS_LOGIN, isLogin);
        eventParams.put(EVENT_PARAMS_KEY_IS_CHANGED_USER, isChangedUser);
        // Sent non-sticky, so only subscribers registered at this moment receive the login change.
        EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_LOGIN_STATE_CHANGED).setData(eventParams), false);
    }

    /**
     * All events here share the MyEvent class, so EventBus delivers each one to every MyEvent
     * subscriber; the tag given to the MyEvent constructor is what tells them apart.
     */
    public static class EventTag {
        public static final String EVENT_NOTIFY_ON_LOCAL_CAR_CHANGED = "App_OnLocalCarChanged";
        public static final String EVENT_NOTIFY_ON_LOCAL_CAR_DELETED = "App_DeleteCar";

        public static final String EVENT_NOTIFY_SUCCESS_TO_MODIFY_CAR = "App_SuccessToModifyCar";

        public static final String EVENT_NOTIFY_APP_BASE_SETTING = "App_AppBaseSetting";
        public static final String EVENT_NOTIFY_APP_LAUNCH_PREPARED = "App_LaunchPrepared";

        public static final String EVENT_NOTIFY_APP_LAUNCH_FINISH = "App_LaunchFinish";

        public static final String EVENT_NOTIFY_NETWORK_CHANGED = "App_NetworkChanged";

        public static final String EVENT_NOTIFY_MESSAGE_CHANGED = "App_MessageChanged";
        public static final String EVENT_NOTIFY_MESSAGE_CHANGED_FROM_IM = "App_MessageChangedFromIM";

        public static final String EVENT_NOTIFY_APP_LOCATION_CHANGED = "App_LocationChanged";
        public static final String EVENT_NOTIFY_APP_USER_CITY_CHANGED = "App_UserCityChanged";

        public static final String EVENT_NOTIFY_WXPAY_CALLBACK = "App_WxpayCallback";

        public static final String EVENT_NOTIFY_H5_UPDATE_CAR = "H5_updateCar";

        public static final String EVENT_NOTIFY_H5_UPDATE_VIOLATION = "H5_updateViolation";

        public static final String EVENT_NOTIFY_USER_INFO_CHANGED = "App_UserInfoChanged";

        public static final String EVENT_NOTIFY_APP_ON_HOME_PULL_DOWN = "App_OnHomePullDown";

        public static final String EVENT_NOTIFY_SNACK_AD_UPDATED = "App_SnackAdUpdated";

        public static final String EVENT_NOTIFY_TAB1_AD_AND_SRV = "App_Tab1Advertisement";
        public static final String EVENT_NOTIFY_LOGIN_STATE_CHANGED = "App_LoginStateChanged";
        public static final String EVENT_NOTIFY_REFRESH_VIOLATION_LIST_TAB = "App_RefreshViolationListTab";

        public static final String EVENT_NOTIFY_UPDATE_BLOCKS = "App_UpdateBlocks";
        public static final String EVENT_NOTIFY_ON_LOCAL_VIOLATION_OUTLINE_CHANGED = "App_InvestigateViolationListActivityViolation";
        public static final String EVENT_WECHAT_LOGIN_BACK = "App_WechatLoginBack";

        public static final String EVENT_NOTIFY_HAS_NEW_VERSION = "App_HasNewVersion";

        public static final String EVENT_NOTIFY_IM_LOG_OUT = "App_IMLogout";
    }

    public static void registerEventManger(Object event) {
        // EventBus throws when an already registered object registers again, so checking first
        // makes repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().register(event);
        }

    }

    public static void unRegisterEventManger(Object event) {
        EventBus.getDefault().unregister(event);
    }


    /**
     * 发送事件
     */
    public static void sendEvent(MyEvent event, boolean sticky) {
        if (sticky) {
            // EventBus keeps one sticky event per class, so since every event here is a MyEvent, a
            // new sticky post replaces the stored one whatever its tag.
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }

    public static void removeEvent(MyEvent event) {
        // Removal is by class, so this clears whichever sticky MyEvent is stored, not necessarily
        // the instance passed in.
        EventBus.getDefault().removeStickyEvent(event.getClass());
    }
}
