/*
 * Robolectric tests for MainActivity's screens outside the download flow: the promo dialogs,
 * drawer items, downloads placeholder, rating overlay, back-press order and permission result.
 * Private methods and fields are reached through ReflectionHelpers. Started activities are read
 * back from the shadow activity one intent at a time. store is the market URI, built from the
 * package name, that the rate actions are expected to open.
 */
package com.raltero.mp3.music.downloader;

import static com.raltero.mp3.music.downloader.Started.config;
import static com.raltero.mp3.music.downloader.Started.idle;
import static com.raltero.mp3.music.downloader.Started.openDownloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.raltero.mp3.music.downloader.util.Util;
import com.raltero.mp3.music.downloader.view.DownloadFragment;
import com.raltero.mp3.music.downloader.view.HomeFragment;
import com.raltero.mp3.music.downloader.view.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private MainActivity activity;
    private String store;

    @Before
    public void setUp() {
        activity = Started.start();
        store = "market://details?id=" + activity.getPackageName();
    }

    private Intent started() {
        // Pops the next intent the activity started, or returns null when none is left, so each
        // call checks exactly one launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Dialog showAlert(int alert, String image) {
        // Showalert is private. The third argument is the link that btn_open opens, and idle lets
        // the dialog appear before it is read.
        ReflectionHelpers.callInstanceMethod(activity, "Showalert", ClassParameter.from(int.class, alert),
                ClassParameter.from(String.class, image), ClassParameter.from(String.class, "https://apps.example/x"),
                ClassParameter.from(String.class, "test"));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promoDialogsShowByAlertValue() throws Exception {
        try (TestServer server = new TestServer()) {
            // Alert 1 loads its image from the server, so the test waits until the server has been
            // asked for it.
            Dialog first = showAlert(1, server.url("/promo.png"));
            Started.until("image asked", () -> server.asked.contains("/promo.png"));
            assertNotNull(first.findViewById(R.id.img1));
            first.findViewById(R.id.btn_open).performClick();
            assertEquals("https://apps.example/x", started().getDataString());
            first.findViewById(R.id.btn_close).performClick();
            assertFalse(first.isShowing());
        }
        // Alert 2 shows a different layout, with img_, even with an empty image URL.
        Dialog second = showAlert(2, "");
        assertTrue(second.isShowing());
        assertNotNull(second.findViewById(R.id.img_));
        // Alert 3 opens no new dialog: the latest one is still the alert 2 dialog.
        assertEquals(second, showAlert(3, ""));
    }

    @Test
    public void drawerItemsRateShareAndShowMoreApps() {
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // The rate item opens the store page, and share opens a chooser.
        navigation.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals(store, started().getDataString());
        navigation.getMenu().performIdentifierAction(R.id.share, 0);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        // With activity checking on, only intents that something resolves can start. The market
        // URI has no handler here, so more apps and Util.openApp fall back to the registered
        // browser for the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        navigation.getMenu().performIdentifierAction(R.id.more_apps, 0);
        assertEquals(web.getData(), started().getData());
        Util.openApp(activity, activity.getPackageName());
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void downloadsScreenShowsThePlaceholderAndTheAdOnce() {
        // Opening the screen twice still leaves one back stack entry, so a repeated tap does not
        // stack another downloads screen.
        openDownloads(activity);
        openDownloads(activity);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof DownloadFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDownload_linearLayout).getVisibility());
        // With no downloads the list gets no adapter, and the placeholder shows instead.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
        // The ad template background is plain opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.my_banner_template).getBackground()).getColor());
    }

    @Test
    public void ratingOverlayAsksForStarsSavesAndOpensTheStore() {
        View overlay = activity.findViewById(R.id.rating_relativeLayout);
        MaterialRatingBar bar = activity.findViewById(R.id.rate_ratingBar);
        overlay.setVisibility(View.VISIBLE);
        // Without stars the rate button only toasts and saves nothing.
        activity.findViewById(R.id.ratingRate_button).performClick();
        assertEquals("Rate App First", ShadowToast.getTextOfLatestToast());
        assertEquals(0, config(activity).getRating(), 0);
        bar.setRating(3);
        // Three stars open nothing until the button is pressed, which saves the rating, hides the
        // overlay and opens the store.
        assertNull(started());
        activity.findViewById(R.id.ratingRate_button).performClick();
        assertEquals(3, config(activity).getRating(), 0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(store, started().getDataString());
        // A five-star rating opens the store by itself, without the button.
        bar.setRating(5);
        assertEquals(store, started().getDataString());

        // Both the close button and a tap on the overlay itself hide it.
        overlay.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ratingClose_button).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        overlay.setVisibility(View.VISIBLE);
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** Runs a drag animation to its end. */
    private static void settle(View view) {
        // Runs 100 frames of 16 ms, about 1.6 s of main-looper time, and calls computeScroll each
        // frame to step the drag.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    @Test
    public void backClosesPanelDrawerAndDownloadsThenExitsOnASecondPress() {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The panel is expanded and settled first, so the back press has something to collapse.
        home.mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(home.mSlidingUpPanelLayout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, home.mSlidingUpPanelLayout.getPanelState());
        // Back is handled in order: an expanded panel collapses first, then an open drawer closes,
        // then the downloads screen pops.
        activity.onBackPressed();
        settle(home.mSlidingUpPanelLayout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, home.mSlidingUpPanelLayout.getPanelState());

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        openDownloads(activity);
        activity.onBackPressed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);

        // At home with nothing open, the first back only shows the back message, and the second
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResultSetsTheFlagOrSaysNotGranted() {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED;
        // All three granted sets the flag, while any single denial clears it and shows a toast.
        activity.onRequestPermissionsResult(1, permissions, new int[]{granted, granted, granted});
        assertTrue(ReflectionHelpers.getField(activity, "mPermissionGranted"));
        activity.onRequestPermissionsResult(1, permissions, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertFalse(ReflectionHelpers.getField(activity, "mPermissionGranted"));
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
    }
}
