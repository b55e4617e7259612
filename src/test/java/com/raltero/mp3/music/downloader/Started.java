/*
 * Test helpers that bring MainActivity up and drain its main looper, then reach into its views to
 * drive it. start must be called first: it stores the controller, resets the preferences singleton
 * that config reads, and returns the activity the other helpers act on. idle only runs main-thread
 * work, so a result that comes from a worker thread is waited for with until.
 */
package com.raltero.mp3.music.downloader;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.raltero.mp3.music.downloader.model.ConfigData;

import com.raltero.mp3.music.downloader.model.PreferencesManager;
import com.raltero.mp3.music.downloader.view.HomeFragment;
import com.raltero.mp3.music.downloader.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starts MainActivity as the app does: onCreate stops at the package check, the rest runs behind it. */
final class Started {

    static ActivityController<MainActivity> controller;

    static MainActivity start(Intent intent) {
        // Drops any PreferencesManager left by an earlier test in this process.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The test fails if create does not throw NullPointerException; the activity object still
        // exists afterwards, so the setup onCreate never reached is done by hand below.
        assertThrows(NullPointerException.class, controller::create);
        MainActivity activity = controller.get();
        // Private methods reached by reflection, so a rename in MainActivity breaks this only at
        // run time.
        ReflectionHelpers.callInstanceMethod(activity, "initViews");
        ReflectionHelpers.callInstanceMethod(activity, "initListeners");
        // The commit is queued, not immediate; the lifecycle calls and idle below carry it out.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new HomeFragment()).commit();
        controller.start().postCreate(null).resume().visible();
        // Runs everything the lifecycle posted, including the fragment commit, before the caller
        // looks at any view.
        idle();
        return activity;
    }

    static MainActivity start() {
        return start(new Intent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass checks the condition, then the deadline, then drains the looper and sleeps 10
        // ms so worker threads can post their results; a condition already true returns without
        // idling.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The downloads list row at position, laid out. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Forcing a 1080 by 1920 layout makes the list bind its rows now; a position that is not
        // bound gives a null holder and a NullPointerException on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void openDownloads(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.topAppBar)).getMenu().performIdentifierAction(R.id.download_folder, 0);
        idle();
    }

    static ConfigData config(MainActivity activity) {
        return PreferencesManager.getInstance(activity).getConfigData();
    }

    static void download(MainActivity activity, String url) {
        ((EditText) activity.findViewById(R.id.link_editText)).setText(url);
        activity.findViewById(R.id.download_button).performClick();
        idle();
    }
}
