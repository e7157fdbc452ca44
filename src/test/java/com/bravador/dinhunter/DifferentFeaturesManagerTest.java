/*
 * Tests of DifferentFeaturesManager on a started app: a screenshot save that fails, Back while the
 * gallery shows, a tap on an empty gallery, and More Games while offline.
 */
package com.bravador.dinhunter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;

import com.bravador.dinhunter.managers.DifferentFeaturesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

public class DifferentFeaturesManagerTest extends AppTest {

    @Test
    public void aScreenshotThatCannotBeMadeShowsTheFailureToast() {
        DifferentFeaturesManager features = start().getManager(DifferentFeaturesManager.class);
        // Runs on the render thread, as the engine calls it. 8 bytes cannot hold a 4 by 4 image
        // even at one byte per pixel, so the save must fail.
        host.onRenderThread(() -> features.saveGameScreenshot(4, 4, ByteBuffer.allocateDirect(8), "short.png"));
        host.idle();
        // Only the prefix is checked, because the reason after it can vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The screenshot could not be saved: "));
    }

    @Test
    public void backWhileTheGalleryShowsGoesToTheEngine() {
        DifferentFeaturesManager features = start().getManager(DifferentFeaturesManager.class);
        features.showGallery();
        host.idle();
        // Drops the lines printed so far, so the next read shows only what the Back press caused.
        engine();
        host.activity.getOnBackPressedDispatcher().onBackPressed();
        assertThat(engine(), containsString("nativeOnBackPressed"));
        // Back must reach the engine and open no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingAnEmptyGalleryOpensNothing() {
        DifferentFeaturesManager features = start().getManager(DifferentFeaturesManager.class);
        features.showGallery();
        host.idle();
        // Position 0 is the no-photos item that ImageAdapter shows for an empty folder. Its
        // isEmpty stays true, so the click must start no activity.
        child(host.activity.getGlViewFrameLayout(), Gallery.class).performItemClick(null, 0, 0);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void moreGamesOfflineShowsTheOfflineNotification() {
        // Set before start, so the launched app already sees no network.
        System.setProperty("host.offline", "true");
        DifferentFeaturesManager features = start().getManager(DifferentFeaturesManager.class);
        engine();
        features.showMoreGames();
        assertThat(engine(), containsString("nativeShowOfflineNotification"));
        // Offline, the engine must get a notification and no activity may start.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }
}
