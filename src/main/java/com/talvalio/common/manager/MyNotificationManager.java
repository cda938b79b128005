/*
 * Wraps the system NotificationManager for the app's notifications. It posts a new-version notice
 * that opens a URL, cancels notifications by id or all at once, and starts the update download
 * service. The public methods are static and fetch the system service from the passed Context on
 * each call. Fixed ids let a later cancel or notify target the matching notification.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.util.update.DownloadService;

public class MyNotificationManager {
    protected final static String TAG = "MyNotificationManager";

    /**
     * Notification id removed by cancelNewNotify.
     */
    private static final int NEW_NOTIFY_ID = 600728;
    private static final int NEW_VERSION_ID = 600729;//new version通知ID
    private static final int NOTIFY_ID_UPDATE = 600730;
    private static final int NOTIFY_ID_DOWNLOAD_CSH = 600731;

    private static NotificationCompat.Builder mNotifyBuilder;
    private static NotificationManager mNotificationManager;


    /**
     * Instance state filled by the private constructor; the static methods below do not use it.
     */
    private NotificationManager notificationManager = null;
    private Context context = null;

    private MyNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 获取通知对象
     *
     * @param context
     * @return
     */
    public static MyNotificationManager getInstance(Context context) {

        // Builds a new instance on every call rather than returning a shared one.
        return new MyNotificationManager(context);
    }

    /**
     * 取消普通消息的通知
     *
     * @param context
     */
    public static void cancelNewNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted under NEW_NOTIFY_ID; all others stay.
        notificationManager.cancel(NEW_NOTIFY_ID);

    }

    /**
     * 有新版本显示
     *
     * @param context
     * @param openUrl
     */
    public static void notifyNewVersion(Context context, String openUrl) {
        // Tapping the notification views openUrl, so openUrl must be a URI that some activity can
        // handle.
        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        // Request code 0 with FLAG_UPDATE_CURRENT updates a matching existing PendingIntent
        // instead of creating another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder takes the app channel id, which Android 8.0 and later require for the
        // notification to be shown.
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, Constants.APP_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())//立即发生此消息，系统会自动生成具体时间，会显示在下拉消息上
                .setTicker(context.getString(R.string.new_version))
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.app_display_name) + context.getString(R.string.software_update))
                .setContentText(context.getString(R.string.new_version));

        Notification notification = builder.build();
        // Posting under the fixed NEW_VERSION_ID replaces any earlier new-version notification
        // instead of stacking a second one.
        notificationManager.notify(NEW_VERSION_ID, notification);

    }

    public static void progressNotification(Activity activity, String appUpdateUrl) {
        LogUtils.d("-->", "progressNotification downloadUrl:\n" + appUpdateUrl);
        // The download URL reaches DownloadService as the "appUpdate" extra. The intent uses the
        // application context, but the service is started from the activity.
        Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
        intent.putExtra("appUpdate", appUpdateUrl);
        activity.startService(intent);
    }

    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only the ones created by this class.
        notificationManager.cancelAll();
    }

}
