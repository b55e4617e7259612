/*
 * Static helpers for the download folder, media-collection records and store links. On Android Q
 * and later a download target is a content URI for a new pending audio record under the Music
 * folder, while older versions use a path built from DOWNLOAD_LOCATION. When a download ends,
 * updateDownloadFileInMediaCollection clears the pending flag if it completed and deletes the
 * record if it failed or was deleted. isMediaStoreFile tells the two kinds of target apart by
 * their scheme prefix.
 */
package com.raltero.mp3.music.downloader.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.raltero.mp3.music.downloader.model.MyDownload;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.UUID;

public class Util {
    public static final long UNKNOWN_REMAINING_TIME = -1;

    public static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;

    public static final String FETCH_NAMESPACE = "MainActivity";

    public static final String VIDEO_URL = "https://www.youtube.com/watch?v=";
    public static final String mApiUrl = "https://ytmp3.cc/en13/";

    public static final String FILE_NAME = "file_name";
    public static final String STARTED_FROM = "started_from";

    public static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String NATIVE_AD_ID = "YOUR_NATIVE_AD_UNIT_ID";

    /**
     * Mutable global read by getDownloadFilePath on versions before Q, so it must be set before
     * that method is used there.
     */
    public static String DOWNLOAD_LOCATION = "";

    /**
     * Tries the store app's market URI first and falls back to the web page when no activity
     * handles it. A failure of the second start is not caught.
     */
    public static void openApp(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // Returns the absolute path of the download folder for this Android version
    @SuppressLint("SdCardPath")
    public static String createDownloadFolder(String downloadFileLocation, Context context) {
        File root;
        // On Android R and later the app-specific Music folder is used and downloadFileLocation is
        // ignored. Otherwise the location is appended directly to a root directory, so it needs a
        // leading separator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            root = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        } else if (Environment.getExternalStorageState()== null) {
            root = new File(Environment.getDataDirectory()
                    + downloadFileLocation);
        } else {
            root = new File(Environment.getExternalStorageDirectory()
                    + downloadFileLocation);
        }
        return root.getAbsolutePath();
    }

    /**
     * From Q on, each call inserts a new media record and returns its URI as a string. Before Q, a
     * DOWNLOAD_LOCATION of /sdcard/Music and a fileName of song give /sdcard/Music/song.mp3.
     */
    public static String getDownloadFilePath(Context context, String fileName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getMediaStoreUri(context, fileName).toString();
        } else {
            return DOWNLOAD_LOCATION + "/" + fileName + ".mp3";
        }
    }

    /**
     * Inserts an audio/mpeg record on the primary external volume under Music/SNAMP3, using the
     * given title as both title and display name. IS_PENDING set to 1 hides the record from other
     * apps until it is cleared. The method returns null if both inserts fail.
     */
    public static Uri getMediaStoreUri(Context context, String title) {

        Uri collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.TITLE, title);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/SNAMP3");
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(collection, values);

            // Retry with a unique display name if the first insert failed
            if (uri == null) {
                // The suffix is the first five characters of a random UUID, for example "Song
                // (3f2a1)".
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + " (" + UUID.randomUUID().toString().substring(0, 5) + ")");
                uri = resolver.insert(collection, values);
            }
            return uri;

    }

    /**
     * Compares the stored int status with the library's Status values. Deleted or failed removes
     * the record, completed publishes it by setting IS_PENDING to 0, and any other status changes
     * nothing.
     */
    public static void updateDownloadFileInMediaCollection(Context context, MyDownload myDownload) {
        ContentResolver resolver = context.getContentResolver();
        if (myDownload.getStatus() == Status.DELETED.getValue() || myDownload.getStatus() == Status.FAILED.getValue()) {
            resolver.delete(Uri.parse(myDownload.getFile()), null, null);
        } else if (myDownload.getStatus() == Status.COMPLETED.getValue()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(Uri.parse(myDownload.getFile()), values, null, null);
        }
    }

    /**
     * Follows the same rules as the MyDownload overload but compares the library Download's Status
     * directly.
     */
    public static void updateDownloadFileInMediaCollection(Context context, Download download) {
        ContentResolver resolver = context.getContentResolver();
        if (download.getStatus() == Status.DELETED || download.getStatus() == Status.FAILED) {
            resolver.delete(Uri.parse(download.getFile()), null, null);
        } else if (download.getStatus() == Status.COMPLETED) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(Uri.parse(download.getFile()), values, null, null);
        }
    }

    public static void deleteFileInMediaCollection(Context context, MyDownload myDownload) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Uri.parse(myDownload.getFile()), null, null);
    }

    /**
     * Only a "content:/" prefix counts as a media-collection entry, so a plain path returns false.
     * The argument must not be null.
     */
    public static Boolean isMediaStoreFile(String file) {
        if (file.startsWith("content:/"))
            return true;
        else
            return false;
    }

}
