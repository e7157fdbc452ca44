/*
 * A base class for app tests. It redirects System.out so that engine() can return the engine's
 * printed lines, and it launches the app through Host. After each test it destroys the activity if
 * it is still alive and clears the system properties that tests set to change behaviour.
 */
package com.bravador.dinhunter;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/**
 * Starts the program as the launcher does and records the engine stand-in's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Holds everything printed since the last call to engine().
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream systemOut;
    protected Host host;

    @Before
    public void captureEngine() {
        systemOut = System.out;
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void restore() {
        // One process runs every test: the process lifecycle must see this activity go.
        if (host != null && !host.activity.isDestroyed()) {
            host.destroy();
            host.idle();
        }
        System.setOut(systemOut);
        // Clearing these properties keeps one test's setting out of the next test's launch.
        System.clearProperty("dinhunter.launchFails");
        System.clearProperty("playgames.signedOut");
        System.clearProperty("host.offline");
    }

    /** Launched, rendering, and past the closing splash. */
    protected DinHunterApplication start() {
        host = Host.launch().startRendering();
        return (DinHunterApplication) host.activity.getApplication();
    }

    /** The engine's lines since the last call. */
    protected String engine() {
        // Idle first so that queued work has printed its lines before the buffer is read. The
        // buffer is then reset, so each call returns only new lines.
        host.idle();
        String lines = output.toString();
        output.reset();
        return lines;
    }

    /**
     * Searches direct children only, returns the first child of the given type, and returns null
     * when none matches.
     */
    protected static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about 5 seconds. The final assert then
        // fails a condition that never became true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
