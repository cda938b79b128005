// Stand-in for the Youzan app SDK's AbsStateEvent: the page's state (title, loading) changed.
package com.youzan.sdk.event;

import android.view.View;

public abstract class AbsStateEvent {

    public abstract void call(View view);
}
