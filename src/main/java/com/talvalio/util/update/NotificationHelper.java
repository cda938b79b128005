package com.talvalio.util.update;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.talvalio.R;
import com.talvalio.common.Constants;

/**
 * 下载新版本安装包时通知栏中的进度条.
 */
public class NotificationHelper {

    private static final int DOWNLOAD_NOTIFY_ID = 600730;

    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(this.context, Constants.APP_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(this.context.getString(R.string.app_display_name) + this.context.getString(R.string.software_update))
                .setContentText(this.context.getString(R.string.client_updating))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
    }

    /**
     * @param percent 已下载的百分比 0~100
     */
    public void updateProgress(int percent) {
        if (notificationManager == null) {
            return;
        }
        builder.setProgress(100, percent, false)
                .setContentText(context.getString(R.string.client_updating) + " " + percent + "%");
        notificationManager.notify(DOWNLOAD_NOTIFY_ID, builder.build());
    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(DOWNLOAD_NOTIFY_ID);
        }
    }
}
