/*
 * Wraps the Youzan SDK. It initialises the SDK and logs the user out through the application
 * context, and routes URLs either to YouzanActivity or to the general web view, depending on
 * Utils.isYouzanPage.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvalio.MainApplication;
import com.talvalio.ui.activity.YouzanActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.Utils;
import com.youzan.sdk.YouzanSDK;

public class YouzanManager {

    /**
     * 初始化有赞SDK
     */
    public static void init(){
        YouzanSDK.init(MainApplication.getContext(),"YOUZAN_APP_KEY");
    }

    /**
     * Empty or null URLs are rejected here before Utils is asked.
     */
    public static boolean isYouzanPage(String url){
        if( TextUtils.isEmpty(url) ){
            return false;
        }
        return Utils.isYouzanPage(url);
    }

    /**
     * 进入有赞页面, 非有赞页面则用普通网页打开
     */
    public static void enterYouzanPage(Context context, String url) {
        enterYouzanPage(context, url, -1);
    }

    /**
     * Null context or empty URL does nothing. When the context is an Activity, a negative
     * requestCode becomes 134, so the two-argument overload still starts for result. Other
     * contexts start plainly and ignore requestCode. The URL travels as the "url" extra.
     */
    public static void enterYouzanPage(Context context, String url,int requestCode){
        if( TextUtils.isEmpty(url) || context == null ){
            return;
        }
        if( !Utils.isYouzanPage(url) ){
            BaseWebViewManager.enter(context,url);
            return;
        }
        Intent intent = new Intent(context, YouzanActivity.class);
        intent.putExtra("url", url);
        if(context instanceof Activity)
        {
            if(requestCode < 0)
            {
                requestCode = 134;
            }
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    /**
     * 登出有赞账号
     */
    public static void userLogout(){
        YouzanSDK.userLogout(MainApplication.getContext());
    }
}
