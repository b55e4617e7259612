/*
 * Robolectric tests for the row buttons and for notification taps, on a list prepared with two
 * completed downloads. Each setup download waits for the newest entry to complete and registers
 * its content URI with ShadowMediaPlayer, because the shadow player needs media info for a source
 * before it can prepare it. playing() checks, through reflection, that HomeFragment's player is
 * running entry 1's file, and returns the panel title. The tests then play, remove and delete rows
 * and tap a notification, checking what each leaves in the list, the adapter and the media
 * library.
 */
package com.raltero.mp3.music.downloader;

import static com.raltero.mp3.music.downloader.Started.config;
import static com.raltero.mp3.music.downloader.Started.openDownloads;
import static com.raltero.mp3.music.downloader.Started.row;
import static com.raltero.mp3.music.downloader.Started.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.raltero.mp3.music.downloader.view.HomeFragment;
import com.raltero.mp3.music.downloader.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Two completed downloads, "Mr. Brightside" first, so the list holds "b" at 0 and it at 1. */
@RunWith(RobolectricTestRunner.class)
public class RowActionTest {

    private TestServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        activity = Started.start();
        for (String name : new String[]{"Mr. Brightside", "b"}) {
            server.files.put("/" + name + ".mp3", new byte[1000]);
            Started.download(activity, server.url("/" + name.replace(" ", "%20") + ".mp3"));
            // Index 0 is the newest entry, so this waits on the download just started.
            until("completed", () -> config(activity).getMyDownloadList().get(0).getStatus() == 4);
            // MediaInfo takes a duration of 1000 ms and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                    Uri.parse(config(activity).getMyDownloadList().get(0).getFile())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String playing() {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // mMediaPlayer is private, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(home, "mMediaPlayer");
        assertTrue(player.isPlaying());
        // Always compares with entry 1, "Mr. Brightside", the only entry these tests play.
        assertEquals(shadowOf(player).getDataSource(), DataSource.toDataSource(activity, Uri.parse(
                config(activity).getMyDownloadList().get(1).getFile())));
        return ((TextView) home.getView().findViewById(R.id.playingTitle_textView)).getText().toString();
    }

    private boolean inMediaLibrary(String file) {
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse(file), null, null, null, null)) {
            // A query on a deleted content URI returns no row, so the count tells whether the
            // media entry still exists.
            return cursor.getCount() == 1;
        }
    }

    @Test
    public void playRemoveAndDeleteActOnTheirRow() {
        openDownloads(activity);
        // Row 1 holds "Mr. Brightside". Its completed action button plays it, which brings back
        // the home screen that playing() reads.
        row(activity, 1).findViewById(R.id.action_button).performClick();
        Started.idle();
        assertEquals("Mr. Brightside", playing());

        openDownloads(activity);
        // Captured before removing, because the removal shifts the later entry down to index 0.
        String kept = config(activity).getMyDownloadList().get(0).getFile();
        String deleted = config(activity).getMyDownloadList().get(1).getFile();
        // Remove drops row 0 and its entry but keeps its file in the media library.
        row(activity, 0).findViewById(R.id.remove_button).performClick();
        Started.idle();
        assertEquals(1, activity.mFileAdapter.getItemCount());
        assertEquals(deleted, config(activity).getMyDownloadList().get(0).getFile());
        // Delete drops the last row and its entry, and also deletes its media entry.
        row(activity, 0).findViewById(R.id.delete_button).performClick();
        Started.idle();
        assertEquals(0, activity.mFileAdapter.getItemCount());
        assertEquals(0, config(activity).getMyDownloadList().size());
        assertTrue(inMediaLibrary(kept));
        assertTrue(!inMediaLibrary(deleted));
    }

    @Test
    public void notificationTapPlaysItsDownloadFromTheDownloadsScreen() {
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        // The order of posted notifications is not relied on; the one not titled b.mp3 is taken.
        Notification brightside = shadowOf(posted.get(0)).getContentTitle().equals("b.mp3") ? posted.get(1) : posted.get(0);
        // Distinct request codes keep the two PendingIntents from matching each other, so each tap
        // carries its own download.
        assertNotEquals(shadowOf(posted.get(0).contentIntent).getRequestCode(),
                shadowOf(posted.get(1).contentIntent).getRequestCode());
        Intent tap = shadowOf(brightside.contentIntent).getSavedIntent();

        openDownloads(activity);
        // Delivers the saved intent to the running activity while the downloads screen is open;
        // playback of its download must still start.
        Started.controller.newIntent(tap);
        Started.idle();
        assertEquals("Mr. Brightside", playing());
    }
}
