// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one notification a download, titled with its file's name, and takes it away when the
 * download is removed. Each update goes through updateNotification, which a subclass may extend.
 */
public abstract class DefaultFetchNotificationManager {

    private static final String CHANNEL_ID = "fetch_notification_channel";

    private final Context context;
    private final NotificationManager notificationManager;
    private final Map<Integer, DownloadNotification> notifications = new HashMap<>();

    public DefaultFetchNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public abstract Fetch getFetchInstanceForNamespace(String namespace);

    void postDownloadUpdate(Download download) {
        if (download.getStatus() == Status.REMOVED || download.getStatus() == Status.DELETED) {
            notifications.remove(download.getId());
            notificationManager.cancel(download.getId());
            return;
        }
        DownloadNotification notification = notifications.get(download.getId());
        if (notification == null) {
            notification = new DownloadNotification(download.getId(), fileName(download.getFile()));
            notifications.put(download.getId(), notification);
        }
        int progress = download.getProgress();
        // This stub shows only an icon, title, status name and bar; Fetch2's own manager also
        // shows time left and adds pause, resume and cancel buttons.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(download.getStatus() == Status.COMPLETED
                        ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(notification.getTitle())
                .setContentText(download.getStatus().name())
                .setProgress(100, Math.max(progress, 0), progress < 0);
        updateNotification(builder, notification, context);
    }

    public void updateNotification(NotificationCompat.Builder builder, DownloadNotification notification,
                                   Context context) {
        notificationManager.notify(notification.getNotificationId(), builder.build());
    }

    private String fileName(String file) {
        if (!FetchImpl.isContentUri(file)) {
            return new File(file).getName();
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(file),
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return Uri.parse(file).getLastPathSegment();
    }
}
