// Stand-in for the Tencent QQ open SDK's IUiListener: result of login and of open API calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
