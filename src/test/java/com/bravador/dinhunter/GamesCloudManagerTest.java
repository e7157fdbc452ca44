/*
 * Tests of GamesCloudManager's snapshot requests, read from the engine's printed lines. They cover
 * requests waiting for sign-in, saves refused with code 1 before a load finishes and while one is
 * in flight, and a snapshot that cannot be opened failing the save with 4001.
 */
package com.bravador.dinhunter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import com.bravador.dinhunter.managers.GamesCloudManager;

import org.junit.Test;

import java.io.File;

public class GamesCloudManagerTest extends AppTest {

    @Test
    public void requestsWaitUntilSignIn() {
        // Starts the app with no signed-in Play Games user, so the launch never calls
        // onGooglePlayGamesUserSignedIn.
        System.setProperty("playgames.signedOut", "true");
        GamesCloudManager cloud = start().getManager(GamesCloudManager.class);
        engine();
        host.onRenderThread(cloud::loadSavedGame);
        // The load must wait silently, printing nothing.
        assertEquals("", engine());
        cloud.onGooglePlayGamesUserSignedIn();
        // After sign-in the waiting load runs and ends with 4000.
        assertThat(engine(), containsString("onLoadSnapshotFailed 4000"));
    }

    @Test
    public void saveIsRefusedBeforeALoadHasFinishedAndWhileOneIsInFlight() {
        GamesCloudManager cloud = start().getManager(GamesCloudManager.class);
        engine();
        host.onRenderThread(() -> cloud.saveGame("a", "b", 1));
        // No load has finished yet, so the save is refused with code 1.
        assertThat(engine(), containsString("onSaveSnapshotFailed 1"));

        host.onRenderThread(() -> {
            cloud.loadSavedGame();
            cloud.loadSavedGame();
        });
        // The second load is refused at once with 1 because the first is still in flight. The
        // first load then ends with 4000.
        assertThat(engine(), containsString("onLoadSnapshotFailed 1\nengine: onLoadSnapshotFailed 4000"));

        host.onRenderThread(() -> {
            cloud.saveGame("a", "b", 1);
            cloud.saveGame("a", "b", 1);
        });
        // The finished load, even though it failed, allows saving. The second save is refused with
        // 1 while the first is in flight, and the first then succeeds.
        assertThat(engine(), containsString("onSaveSnapshotFailed 1\nengine: onSnapshotSaved"));
    }

    @Test
    public void aSnapshotThatCannotBeOpenedFailsTheSaveAsCreationFailed() {
        DinHunterApplication application = start();
        GamesCloudManager cloud = application.getManager(GamesCloudManager.class);
        // Loads first, so the save is not refused with code 1.
        host.onRenderThread(cloud::loadSavedGame);
        // Puts a directory where the snapshot is stored, so that snapshot cannot be opened.
        new File(application.getFilesDir(), "snapshots/dinhunter_sd").mkdirs();
        engine();
        host.onRenderThread(() -> cloud.saveGame("a", "b", 1));
        assertThat(engine(), containsString("onSaveSnapshotFailed 4001"));
    }
}
