package com.bravador.dinhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DinHunterAndroidTest extends AppTest {

    @Test
    public void failedLaunchShowsTheInitFailedDialogOnly() {
        System.setProperty("dinhunter.launchFails", "true");
        host = Host.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The game could not be started.", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(host.activity.isNativeAppInitialized());
        // Only Close leaves a failed launch: the engine's destroy would wait for a render thread
        // that was never handed over.
        host.controller.pause().stop();
        host = null;
    }

    @Test
    public void backIsNotTheGameBeforeStartUpCompletes() {
        host = Host.launch();
        engine();
        host.activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(engine().contains("nativeOnBackPressed"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
