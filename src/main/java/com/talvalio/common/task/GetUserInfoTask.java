package com.talvalio.common.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;

public class GetUserInfoTask extends AsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... params) {
        boolean result = false;
        User netUser;
        try {
            String accountId = UserManager.getUser().getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                netUser = UserNetManager.getUserInfo(accountId);
                if (netUser != null) {
                    result = UserManager.saveUser(netUser);
                }
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.
     * To better understand the call sequence of this method please look
     * at {@link #execute}
     * <p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param o The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        boolean result = (boolean) o;
        if (result) {
            MyEvent eventInfoChange = new MyEvent();
            eventInfoChange.setEventId("App_UserInfoChanged");
            EventUtil.sendEvent(eventInfoChange, false);
        }
    }
}
