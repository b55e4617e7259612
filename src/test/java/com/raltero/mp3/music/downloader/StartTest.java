/*
 * Checks, under Robolectric, that a first start leaves the default download location stored and
 * shows HomeFragment in the frame. It also checks that the app bar and download button are visible
 * and the rating block is GONE.
 */
package com.raltero.mp3.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raltero.mp3.music.downloader.model.PreferencesManager;
import com.raltero.mp3.music.downloader.util.Util;
import com.raltero.mp3.music.downloader.view.HomeFragment;
import com.raltero.mp3.music.downloader.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheHomeScreenWithNewSettings() {
        // Started.start clears the PreferencesManager singleton first, so the config read below
        // belongs to this start and not to an earlier test.
        MainActivity activity = Started.start();

        String location = PreferencesManager.getInstance(activity).getConfigData().getDownloadLocation();
        assertNotNull(location);
        assertEquals(location, Util.DOWNLOAD_LOCATION);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.topAppBar).isShown());
        assertTrue(activity.findViewById(R.id.download_button).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.rating_relativeLayout).getVisibility());
    }
}
