// Stand-in for the Youzan app SDK's AbsAuthEvent: the page asks the app to sign the user in (isSilent: without UI).
package com.youzan.sdk.event;

import android.view.View;

public abstract class AbsAuthEvent {

    public abstract void call(View view, boolean isSilent);
}
