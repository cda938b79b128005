// Stand-in for the Alipay SDK's AuthTask (the served SDK's own AuthTask is left out of the build, build/aapt.sh):
// Alipay sign-in needs the Alipay app and its servers, a sign-in service that can't be had here. authV2 signs
// nobody in: it answers as Alipay does when the user leaves ("6001"), unless a test's own call agreeNext(..)
// handed it the Alipay user who agrees and the auth code Alipay gave for it (the gateway stand-in's
// AccountCommands.alipayAuthorize). Then it answers "9000" with the result fields Alipay returns, app_id and
// target_id taken from the signed request. The requests it was handed are kept for the tests.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthTask {

    private static final List<String> REQUESTS = new ArrayList<>();
    private static String[] agreed;

    public AuthTask(Activity activity) {
    }

    /** The next sign-in is agreed to by this Alipay user, with the auth code that Alipay gave for it. */
    public static synchronized void agreeNext(String userId, String authCode) {
        agreed = new String[]{userId, authCode};
    }

    /** The signed requests (authInfo) the app handed to Alipay, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String[] user;
        synchronized (AuthTask.class) {
            REQUESTS.add(authInfo);
            user = agreed;
            agreed = null;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        if (user == null) {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户中途取消");
            answer.put("result", "");
            return answer;
        }
        answer.put("resultStatus", "9000");
        answer.put("memo", "处理成功");
        answer.put("result", "success=true&result_code=200&app_id=" + field(authInfo, "app_id")
                + "&auth_code=" + user[1] + "&scope=kuaijie&user_id=" + user[0]
                + "&target_id=" + field(authInfo, "target_id"));
        return answer;
    }

    private static String field(String request, String name) {
        for (String pair : request.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
