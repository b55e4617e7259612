/*
 * Robolectric tests for what survives a restart and for Util's MediaStore helpers. The first test
 * sets rating values and adds two records, pauses the activity and starts a new one, then checks
 * that the settings and rows come back newest first and that removing a row changes the reloaded
 * list. The second test checks the music folder path, that new entries start pending, that
 * completion publishes only the completed entry, and that removing with deletion clears both a
 * media entry and a plain file.
 */
package com.raltero.mp3.music.downloader;

import static com.raltero.mp3.music.downloader.Started.config;
import static com.raltero.mp3.music.downloader.Started.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.raltero.mp3.music.downloader.model.ConfigData;
import com.raltero.mp3.music.downloader.model.MyDownload;
import com.raltero.mp3.music.downloader.util.Util;
import com.raltero.mp3.music.downloader.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void settingsAndDownloadsComeBackOnTheNextStart() {
        ConfigData config = config(Started.start());
        config.setRating(2);
        config.setRatingOneTime(false);
        config.addMyDownloadList(new MyDownload(1, "u", "/x/one.mp3", 100, 4, null, "one"));
        config.addMyDownloadList(new MyDownload(2, "u", "/x/two.mp3", 100, 4, null, "two"));
        // The second start must read back what this instance held when it was paused.
        Started.controller.pause();

        MainActivity activity = Started.start();
        config = config(activity);
        assertEquals(2, config.getRating(), 0);
        assertFalse(config.isRatingOneTime());
        assertEquals(2, activity.mFileAdapter.getItemCount());
        Started.openDownloads(activity);
        // The record added last shows first, so "two" is row 0.
        assertEquals("two", ((TextView) row(activity, 0).findViewById(R.id.title_textView)).getText().toString());
        row(activity, 0).findViewById(R.id.remove_button).performClick();
        assertEquals(1, activity.mFileAdapter.getItemCount());
        // Removing the row also removes its record from the config that was read back.
        assertEquals("one", config.getMyDownloadList().get(0).getTitle());
    }

    private static Integer pending(Context context, String file) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(file),
                new String[]{MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            // Returns null when the URI matches no row, which tells a missing entry apart from a
            // published one (0).
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    @Test
    public void utilKeepsTheMediaLibraryInStepWithEachDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // createDownloadFolder returns the app's own music directory, not the folder name passed
        // in.
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
                Util.createDownloadFolder("/Music", context));
        String done = Util.getDownloadFilePath(context, "done");
        String failed = Util.getDownloadFilePath(context, "failed");
        String entry = Util.getDownloadFilePath(context, "entry");
        // New download paths at this SDK level are content URIs, while a plain path is not a
        // MediaStore file.
        assertTrue(Util.isMediaStoreFile(done));
        assertFalse(Util.isMediaStoreFile("/x/done.mp3"));
        // A fresh entry stays pending until its download is finalised.
        assertEquals(1, (int) pending(context, done));

        // Status 4 publishes the entry, while status 6 removes it, so the failed entry no longer
        // exists.
        Util.updateDownloadFileInMediaCollection(context, new MyDownload(1, "u", done, 100, 4, null, "done"));
        Util.updateDownloadFileInMediaCollection(context, new MyDownload(2, "u", failed, 0, 6, null, "failed"));
        assertEquals(0, (int) pending(context, done));
        assertEquals(null, pending(context, failed));

        File path = File.createTempFile("path", ".mp3");
        ConfigData config = new ConfigData("/x");
        config.addMyDownloadList(new MyDownload(3, "u", entry, 100, 4, null, "entry"));
        config.addMyDownloadList(new MyDownload(4, "u", path.getPath(), 100, 4, null, "path"));
        // Passing true deletes the files too: the content-URI entry goes from the media library
        // and the plain path from disk.
        config.removeMyDownloadList(3, true, context);
        config.removeMyDownloadList(4, true, context);
        assertEquals(null, pending(context, entry));
        assertFalse(path.exists());
        assertEquals(0, config.getMyDownloadList().size());
    }
}
