/*
 * Checks each job of the app from its start on Robolectric, mostly by reading the engine's logged
 * native calls as text and looking for one call, or an ordered run of calls joined by "\nengine:
 * ". start() returns the DinHunterApplication, and the tests drive the app through the managers
 * they fetch from it. The host field gives the activity, its controller and the render thread.
 * Work the engine would do from its GL thread goes through host.onRenderThread, which queues the
 * task on the GL view and waits for it. host.idle runs the main looper and the render thread, so
 * UI work has landed before dialogs, views or started intents are checked.
 */
package com.bravador.dinhunter;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bravador.dinhunter.managers.DifferentFeaturesManager;
import com.bravador.dinhunter.managers.GamesCloudManager;
import com.bravador.dinhunter.managers.HelpManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

/**
 * One test for each job of the program, from its start.
 */
public class JobsTest extends AppTest {

    @Test
    public void appStartLaunchesTheEngineAndEndsTheSplash() {
        host = Host.launch();
        assertThat(engine(), containsString("nativeApplicationDidFinishLaunching"));
        // Until the first frame, the GL frame layout holds the splash ImageView beside the GL
        // view.
        assertNotNull(child(host.activity.getGlViewFrameLayout(), ImageView.class));
        assertNotNull(child(host.activity.getGlViewFrameLayout(), DinHunterGLSurfaceView.class));

        // startRendering plays the surface being created, its change to 1920x1080 and one drawn
        // frame; after that frame the splash is expected to be gone.
        host.startRendering();
        assertNull(child(host.activity.getGlViewFrameLayout(), ImageView.class));
    }

    @Test
    public void lifecycleReachesTheEngine() {
        start();
        // The engine lines logged by the start are read and dropped here, so the next check looks
        // at what the pause and stop produce.
        engine();
        host.controller.pause().stop();
        // Pause must come before stop, with the move to background right after the stop.
        assertThat(engine(), containsString("nativePause\nengine: nativeStop\nengine: nativeMoveToBackground"));
        host.controller.restart().resume();
        String lines = engine();
        assertThat(lines, containsString("nativeStart"));
        assertThat(lines, containsString("nativeMoveToForeground"));
        assertThat(lines, containsString("nativeResume"));
        // Host.destroy pauses and stops, then destroys the GL view's surface, then the activity,
        // so nativeStop must precede nativeSurfaceDestroyed and nativeDestroy.
        host.destroy();
        assertThat(engine(), containsString("nativeStop\nengine: nativeSurfaceDestroyed\nengine: nativeDestroy"));
    }

    @Test
    public void backShowsTheQuitDialogWhenTheEngineDeclines() {
        start();
        // The engine must see the back press first; the quit dialog is then checked as what
        // follows its answer.
        host.activity.getOnBackPressedDispatcher().onBackPressed();
        assertThat(engine(), containsString("nativeOnBackPressed"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to quit?", shadowOf(dialog).getMessage().toString());
        assertEquals("More games", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Only the positive button is pressed, and the idle lets its click finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void screenshotIsWritten() throws Exception {
        DinHunterApplication application = start();
        // 64 bytes: four for each pixel of a 4 by 4 image.
        ByteBuffer pixels = ByteBuffer.allocateDirect(4 * 4 * 4);
        // The save runs on the render thread, where the engine would call it.
        host.onRenderThread(() -> application.getManager(DifferentFeaturesManager.class)
                .saveGameScreenshot(4, 4, pixels, "shot.png"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Carnivores-DinHunter/shot.png");
        // The file is awaited rather than checked at once, so the write may finish after the
        // render-thread call has returned.
        waitFor(() -> saved.length() > 0);
    }

    @Test
    public void galleryShowsOpensAndHides() throws Exception {
        DinHunterApplication application = start();
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Carnivores-DinHunter");
        directory.mkdirs();
        // One one-byte file is enough for the gallery to list an item; Host.launch places the
        // public Pictures folder in the external storage root.
        Files.write(new File(directory, "a.png").toPath(), new byte[] {1});
        DifferentFeaturesManager features = application.getManager(DifferentFeaturesManager.class);

        features.showGallery();
        host.idle();
        Gallery gallery = child(host.activity.getGlViewFrameLayout(), Gallery.class);
        // Clicking item 0 should start a viewer for a.png through the app's provider URI;
        // Host.launch registered a gallery activity for image content, so the intent can resolve.
        gallery.performItemClick(null, 0, 0);
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("content://com.bravador.dinhunter.screenshots-gallery.provider/screenshots/a.png",
                opened.getData().toString());

        features.hideGallery();
        host.idle();
        assertNull(child(host.activity.getGlViewFrameLayout(), Gallery.class));
    }

    @Test
    public void moreGamesOpensTheStudioPage() {
        // The idle runs before the started intent is read; Host.launch registered a browser for
        // http, so the intent resolves.
        start().getManager(DifferentFeaturesManager.class).showMoreGames();
        host.idle();
        assertEquals("http://studio.example", shadowOf(host.activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void migrateAlertOffersTheStore() {
        start().getManager(DifferentFeaturesManager.class).showMigrateToDinhunterHDAlert();
        host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new edition of the game is available.", shadowOf(dialog).getMessage().toString());
        // The negative button is the one that opens the store; market is among the schemes
        // Host.launch registered for its browser.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertEquals("market://details?id=com.bravador.dinhunterhd",
                shadowOf(host.activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void helpTutorialShowsAPageAndHides() {
        HelpManager help = start().getManager(HelpManager.class);
        help.showTutorial();
        // The group name picks the help page: "intro" loads Help/intro.html from the app's assets.
        help.setTutorialGroup("intro");
        host.idle();
        WebView page = child(host.activity.getHelpLayout(), WebView.class);
        assertEquals("file:///android_asset/Help/intro.html", shadowOf(page).getLastLoadedUrl());
        help.hideTutorial();
        host.idle();
        assertNull(child(host.activity.getHelpLayout(), WebView.class));
    }

    @Test
    public void appResourcesTakeTheDeviceLanguage() {
        // The default locale stands for the device's language and is set back to en-US in finally,
        // so later tests run under the usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            // Locale.GERMANY is de_DE, yet only "de" is expected, so the app's configuration keeps
            // the language alone.
            assertEquals("de", host.activity.getResources().getConfiguration().locale.toString());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void cloudSaveIsWhatTheNextLoadBrings() {
        GamesCloudManager cloud = start().getManager(GamesCloudManager.class);
        // With no save yet, the first load must report failure code 4000 to the engine.
        host.onRenderThread(cloud::loadSavedGame);
        assertThat(engine(), containsString("onLoadSnapshotFailed 4000"));
        // Data, description and played time are passed from the render thread, as the engine would
        // pass them.
        host.onRenderThread(() -> cloud.saveGame("level=3", "Swamp", 30));
        assertThat(engine(), containsString("onSnapshotSaved"));
        host.onRenderThread(cloud::loadSavedGame);
        assertThat(engine(), containsString("onSnapshotLoaded level=3"));
        // The load lets the snapshot go, so the next save can open it.
        host.onRenderThread(() -> cloud.saveGame("level=4", "Swamp", 40));
        assertThat(engine(), containsString("onSnapshotSaved"));
    }

    @Test
    public void rendererAndTouchesReachTheEngine() {
        start();
        String lines = engine();
        // The framebuffer is expected to be created at 470x320, while the resize reports the
        // 1920x1080 surface.
        assertThat(lines, containsString("nativeCreateFramebuffer 470x320"));
        assertThat(lines, containsString("nativeResize 1920x1080"));
        assertThat(lines, containsString("nativeDrawFrame"));
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 20) must be pushed with its coordinates and then reported
        // as a touch start.
        host.activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertThat(engine(), containsString("nativePushTouchEvent 10.0,20.0\nengine: nativeOnTouchesBegan"));

        // A size change that comes after the activity has gone still reaches the engine.
        DinHunterRenderer renderer = host.activity.mGLView.getRenderer();
        host.destroy();
        // The renderer is called directly here because the activity is already destroyed; GL10 is
        // passed as null, as Host does.
        renderer.onSurfaceChanged(null, 800, 480);
        assertThat(engine(), containsString("nativeResize 800x480"));
    }

    @Test
    public void safeInsetsReachTheEngine() {
        start();
        // All four insets are expected to be 0 here.
        assertThat(engine(), containsString("nativeSetWindowSafeInsets top=0 bottom=0 left=0 right=0"));
    }

    @Test
    public void nativeCallsIntoJavaAnswer() {
        start();
        DinHunterAndroid activity = host.activity;
        // These are the answers native code gets when it calls back into the activity: version
        // code 1 and name 1.0, the default locale's language, and whether a package is installed.
        assertEquals(1, activity.getVersionCode());
        assertEquals("1.0", activity.getVersionName());
        assertEquals(Locale.getDefault().getLanguage(), activity.getCurrentLanguage());
        // The app's own package counts as installed; the other one was never registered in
        // Robolectric's package manager.
        assertTrue(activity.isPackageInstalled("com.bravador.dinhunter"));
        assertFalse(activity.isPackageInstalled("com.example.missing"));
    }
}
