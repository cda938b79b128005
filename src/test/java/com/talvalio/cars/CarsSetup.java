package com.talvalio.cars;

import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.User;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.GatewayState;
import stubs.GatewayStub;
import stubs.Json;

/**
 * What the car tests hand the app before its next start, stored the way the app stores it itself:
 * a signed-in user (as UserNetManager.login leaves it: a level-2 token and the account's User) and
 * the gateway's settings (as LoadAppSettingTask stores appService.getSettings, a command of another
 * part of the stand-in).
 */
final class CarsSetup {

    private CarsSetup() {
    }

    /** Signs the device in as the account: a token the stand-in knows, stored with level 2, and the user. */
    static GatewayState.Token signIn(GatewayStub gateway, String accountId) {
        String deviceId = UserManager.getUser().getDeviceId();
        GatewayState.Token token = gateway.state().issueToken(accountId, deviceId, GatewayState.LEVEL_NORMAL);
        GatewayState.Account account = gateway.state().account(accountId);
        User user = new User(deviceId);
        user.setAccountId(accountId);
        user.setPhone(account.phoneNumber);
        user.setName(account.nickname);
        user.setSex(account.sex);
        user.setBirthday(account.birthday);
        user.setLocation(account.city);
        user.setComment(account.comment);
        user.setImage(account.headImgUrl);
        UserManager.setToken(token.token, UserManager.USER_LEVEL_NORMAL);
        UserManager.saveUser(user);
        return token;
    }

    /** The text of the last toast shown (applib's toasts carry their own view), or null. */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        android.widget.TextView text = toast.getView().findViewById(com.drarinor.applib.R.id.tvToastContent);
        return text == null ? null : text.getText().toString();
    }

    /** The stand-in's settings list, stored as the settings load stores it. */
    static void storeSettings(GatewayStub gateway) {
        Map<String, Object> settings = gateway.state().settings;
        List<AppBaseSetting> list = new ArrayList<>();
        for (Object o : Json.list(settings.get("settingList"))) {
            Map<String, Object> item = Json.map(o);
            AppBaseSetting setting = new AppBaseSetting();
            setting.setModelName(Json.str(item.get("modelName")));
            setting.setModelValue(Json.str(item.get("modelValue")));
            setting.setUmengEvent(Json.str(item.get("umengEvent")));
            setting.setUpdateTime(Json.str(settings.get("updateTime")));
            list.add(setting);
        }
        AppBaseSettingManager.resetAppBaseSetting(list);
    }
}
