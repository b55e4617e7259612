// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

/** What one download's notification shows. Its id is the download's id. */
public class DownloadNotification {

    private final int notificationId;
    private final String title;

    DownloadNotification(int notificationId, String title) {
        this.notificationId = notificationId;
        this.title = title;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /** The file's name; for a content URI, the media entry's display name. */
    public String getTitle() {
        return title;
    }
}
