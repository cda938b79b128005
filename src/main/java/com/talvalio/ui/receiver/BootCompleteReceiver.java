/*
 * On each broadcast it receives, brings the push service in line with the stored push setting.
 */
package com.talvalio.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvalio.common.manager.PushServiceManager;
import com.talvalio.common.manager.sp.SPManager;

/**
 * 开机自启动
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any status other than ON leads to stopping the service.
		if(SPManager.getPushStatus().equals(SPManager.PushStatus.ON)){
			PushServiceManager.startPushService();
		}else{
			PushServiceManager.stopPushService();
		}
	}

}
