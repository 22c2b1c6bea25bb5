package app.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * This is simple wrapper class around the native notification manager class provided by the android
 * sdk allows you to show progress complete with 0-100 value attached to a notification bar title
 * provided when show() method is called
 */
public class DownloadNotification
{
    private Context context;
    private int notificationId = 1;
    private NotificationManager notificationManager;

    private PendingIntent contentIntent;
    private Notification  notification;
    private NotificationCompat.Builder builder;
    private CharSequence title;

    /**
     * The builder is reused, so each show or update rebuilds the same notification with new
     * values.
     */
    public DownloadNotification(Context context)
    {
        this.context = context;
        builder = new NotificationCompat.Builder(context);
    }

    /**
     * show the notification on the statusbar
     *
     * @param title of the download
     */

    @SuppressWarnings("deprecation")
    public void show(String title)
    {
        // The manager is set only here, so updateProgress or cancel before show() throws a
        // NullPointerException.
        this.notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        this.title = title;

        // The empty intent makes tapping the notification open nothing specific.
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(this.title);
        builder.setContentText("0% complete");
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);
        notification = builder.build();

        // The fixed id 1 means every instance replaces the same notification, so concurrent
        // downloads share one entry.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * update the notification
     *
     * @param progress is a value between 0-100 which will be used to update the notification
     */
    @SuppressWarnings("deprecation")
    public void updateProgress(int progress)
    {
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(this.title);
        // Example: a progress of 42 shows as "42% complete"; the value is not clamped to 0-100.
        builder.setContentText(String.valueOf(progress) + "% complete");
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        notification = builder.build();

        notificationManager.notify(notificationId, notification);
    }

    /**
     * remove the notification from the statusbar
     */
    public void cancel()
    {
        this.notificationManager.cancel(notificationId);
    }
}
