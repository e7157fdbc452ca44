/*
 * Tests of the main activity's launch. A failed launch shows only the init-failed dialog and still
 * reaches nativeDestroy. A splash animation that cannot load still launches the engine exactly
 * once. Back pressed before start-up completes reaches neither the engine nor a dialog.
 */
package com.bravador.dinhunter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

public class DinHunterAndroidTest extends AppTest {

    @Test
    public void failedLaunchShowsTheInitFailedDialogOnly() {
        // Makes the launch fail, so the native app never counts as initialized.
        System.setProperty("dinhunter.launchFails", "true");
        host = Host.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The game could not be started.", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(host.activity.isNativeAppInitialized());
    }

    /**
     * The 30-second timeout fails a destroy that hangs instead of stalling the run.
     */
    @Test(timeout = 30000)
    public void destroyAfterAFailedLaunchReachesTheEngine() {
        System.setProperty("dinhunter.launchFails", "true");
        host = Host.launch();
        engine();
        host.destroy();
        assertThat(engine(), containsString("nativeDestroy"));
    }

    /**
     * A Robolectric shadow that makes every AnimationUtils.loadAnimation call throw
     * NotFoundException.
     */
    @Implements(AnimationUtils.class)
    public static class AnimationsFailToLoad {
        @Implementation
        protected static Animation loadAnimation(Context context, int id) {
            throw new Resources.NotFoundException("animation " + id);
        }
    }

    @Test
    @Config(shadows = AnimationsFailToLoad.class)
    public void withoutTheSplashAnimationTheEngineLaunchesOnce() {
        host = Host.launch();
        // Split with limit -1 keeps trailing empty pieces, so the count of pieces minus one is the
        // number of matches. For example, "a X b" split on X gives 2 pieces, which is 1 launch.
        assertEquals(1, engine().split("nativeApplicationDidFinishLaunching", -1).length - 1);
        assertEquals(1, host.activity.getGlViewFrameLayout().getChildCount());
    }

    @Test
    public void backIsNotTheGameBeforeStartUpCompletes() {
        // Launched but not rendering, so start-up has not completed.
        host = Host.launch();
        engine();
        host.activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(engine().contains("nativeOnBackPressed"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
