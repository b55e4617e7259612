/*
 * Robolectric tests that drive downloads end to end against a local TestServer serving a fixed 300
 * 000-byte random body. The first test covers the default SDK level. There the file lands in the
 * media library as a content URI that is no longer pending, the completed record is saved, the
 * rating overlay shows and a notification is posted; the test also checks that an empty link is
 * ignored and that newer downloads come first. The second test forces SDK 28 and walks failure,
 * retry, pause and resume through the row's action button. It ends with the duplicate-link and
 * permission toasts.
 */
package com.raltero.mp3.music.downloader;

import static com.raltero.mp3.music.downloader.Started.config;
import static com.raltero.mp3.music.downloader.Started.download;
import static com.raltero.mp3.music.downloader.Started.row;
import static com.raltero.mp3.music.downloader.Started.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.raltero.mp3.music.downloader.model.MyDownload;
import com.raltero.mp3.music.downloader.util.Util;
import com.raltero.mp3.music.downloader.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final byte[] song = new byte[300_000];
    private TestServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, so the content comparisons are
        // reproducible.
        new java.util.Random(7).nextBytes(song);
        server = new TestServer();
        activity = Started.start();
    }

    @After
    public void tearDown() {
        // Restores SDK_INT after the second test lowers it, so later tests in the same JVM see a
        // modern level again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        server.close();
    }

    private MyDownload entry(int index) {
        return config(activity).getMyDownloadList().get(index);
    }

    @Test
    public void downloadFromTheHomeScreenLandsInTheMediaLibrary() throws Exception {
        server.files.put("/songs/Mr. Brightside.mp3", song);
        download(activity, server.url("/songs/Mr.%20Brightside.mp3"));
        // Status 4 is Fetch's COMPLETED value, matching the condition's label.
        until("completed", () -> config(activity).getMyDownloadList().size() == 1 && entry(0).getStatus() == 4);

        assertEquals("Mr. Brightside", entry(0).getTitle());
        // One finished download means exactly one adapter row, with no duplicate from repeated add
        // events.
        assertEquals(1, activity.mFileAdapter.getItemCount());
        Uri file = Uri.parse(entry(0).getFile());
        // Reading through the content resolver shows the entry is a MediaStore item holding the
        // served bytes, not only a stored path.
        try (InputStream in = activity.getContentResolver().openInputStream(file)) {
            assertArrayEquals(song, in.readAllBytes());
        }
        try (Cursor cursor = activity.getContentResolver().query(file,
                new String[]{MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            cursor.moveToFirst();
            // IS_PENDING 0 means the media entry was published once the download completed.
            assertEquals(0, cursor.getInt(0));
        }
        // The JSON saved under PRE_CONFIG_DATA already holds the completed status, so it reached
        // storage and not just memory.
        assertTrue(activity.getSharedPreferences("PRE_KEY", Context.MODE_PRIVATE)
                .getString("PRE_CONFIG_DATA", "").contains("\"status\":4"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_relativeLayout).getVisibility());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The notification title keeps the .mp3 extension, unlike the entry title.
        assertEquals("Mr. Brightside.mp3", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        // An empty link starts nothing, so the list still holds one entry.
        download(activity, "");
        assertEquals(1, config(activity).getMyDownloadList().size());

        server.files.put("/a.mp3", song);
        server.files.put("/b.mp3", song);
        // startDownload is called directly, bypassing the link field. b starts last, so it ends up
        // at index 0.
        activity.startDownload("link", server.url("/a.mp3"), null, "a");
        activity.startDownload("link", server.url("/b.mp3"), null, "b");
        until("both completed", () -> config(activity).getMyDownloadList().size() == 3
                && entry(0).getStatus() == 4 && entry(1).getStatus() == 4);
        assertEquals("b", entry(0).getTitle());
        assertEquals("a", entry(1).getTitle());
    }

    /** Below Android 10 the file is a path in the settings' folder. */
    @Test
    public void failedDownloadRetriesAndAPausedOneResumes() throws Exception {
        // Lowering SDK_INT before starting a fresh activity makes the app store a plain file path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        activity = Started.start();
        download(activity, server.url("/late.mp3"));
        // Nothing is served at /late.mp3 yet, so the entry reaches status 6, Fetch's FAILED.
        until("failed", () -> config(activity).getMyDownloadList().size() == 1 && entry(0).getStatus() == 6);
        Started.openDownloads(activity);
        assertEquals("Retry", ((TextView) row(activity, 0).findViewById(R.id.action_button)).getText().toString());

        // The latch holds the server partway through the body, so the download cannot finish until
        // the test counts it down.
        CountDownLatch gate = new CountDownLatch(1);
        server.held.put("/late.mp3", gate);
        server.files.put("/late.mp3", song);
        // On a FAILED row the action button calls onRetryDownload.
        row(activity, 0).findViewById(R.id.action_button).performClick();
        until("half done", () -> entry(0).getProgress() == 50);
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.status_textView)).getText().toString()
                .startsWith("Downloading 50%"));

        // While the download runs, the same button pauses it. The gate opens only after status 3,
        // Fetch's PAUSED, so the download cannot finish before the pause.
        row(activity, 0).findViewById(R.id.action_button).performClick();
        until("paused", () -> entry(0).getStatus() == 3);
        gate.countDown();
        // Clicking the PAUSED row resumes it through onResumeDownload.
        row(activity, 0).findViewById(R.id.action_button).performClick();
        until("completed", () -> entry(0).getStatus() == 4);
        assertEquals("Play", ((TextView) row(activity, 0).findViewById(R.id.action_button)).getText().toString());
        File file = new File(config(activity).getDownloadLocation(), "late.mp3");
        // The entry stores the very path string that the bytes are read back from.
        assertEquals(file.getPath(), entry(0).getFile());
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));

        // The same link again is refused with a toast instead of adding a second entry.
        download(activity, server.url("/late.mp3"));
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        // With the permission flag cleared, a new link is refused with the permission toast.
        ReflectionHelpers.setField(activity, "mPermissionGranted", false);
        Util.DOWNLOAD_LOCATION = file.getPath();
        download(activity, server.url("/other.mp3"));
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
    }
}
