/*
 * The program's start on Robolectric, its host here. main runs this class through JUnitCore so that
 * Robolectric creates DinHunterApplication from the manifest; Host launches DinHunterAndroid and
 * plays the GL thread. Then each action on the command line is done in order, as the user or the
 * engine would, and what shows is printed after it: dialogs, toasts, views added or removed,
 * started intents, and the engine stand-in's lines. README.md lists the actions and settings.
 */
package com.bravador.dinhunter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;

import com.bravador.billing.BillingExample;
import com.bravador.dinhunter.expansions.DownloaderActions;
import com.bravador.dinhunter.managers.DifferentFeaturesManager;
import com.bravador.dinhunter.managers.GamesCloudManager;
import com.bravador.dinhunter.managers.HelpManager;
import com.bravador.dinhunter.managers.LocalizationManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs as one JUnit test so that Robolectric's runner builds the app, and main passes the
 * command-line words to it in a system property, joined by newlines, because JUnitCore.runClasses
 * takes no arguments. The run loop takes each action name, then as many following words as
 * ARGUMENTS gives (none for names not listed, and fewer if the line ends first), calls act with
 * them, then calls report. report idles the main looper and prints only what changed since its
 * last call, keeping the last dialog, toast count and child-view list in fields.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** How many words of the command line each action takes after its name. */
    private static final Map<String, Integer> ARGUMENTS = Map.of("focus", 1, "activity-result", 2, "permission", 1,
            "click", 1, "screenshot", 3, "tap", 1, "help", 1, "cloud-save", 3, "touch", 2, "download", 1);

    private Host host;
    private DinHunterApplication application;
    private AlertDialog shownDialog;
    private int shownToasts;
    private String shownViews = "";

    public static void main(String[] args) {
        System.setProperty("launcher.actions", String.join("\n", args));
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        System.out.println("== start");
        host = Host.launch();
        application = (DinHunterApplication) host.activity.getApplication();
        report();
        if (host.activity.mGLView != null && host.activity.isNativeAppInitialized()) {
            host.startRendering();
            report();
        }
        String actions = System.getProperty("launcher.actions", "");
        List<String> words = Arrays.asList(actions.isEmpty() ? new String[0] : actions.split("\n"));
        for (int i = 0; i < words.size(); ) {
            int end = Math.min(words.size(), i + 1 + ARGUMENTS.getOrDefault(words.get(i), 0));
            System.out.println("== " + String.join(" ", words.subList(i, end)));
            act(words.get(i), words.subList(i + 1, end).iterator());
            report();
            i = end;
        }
    }

    private void act(String action, Iterator<String> words) {
        DifferentFeaturesManager features = application.getManager(DifferentFeaturesManager.class);
        switch (action) {
            case "pause": host.controller.pause(); break;
            case "resume": host.controller.resume(); break;
            case "stop": host.controller.stop(); break;
            case "start": host.controller.restart(); break;
            case "background": host.controller.pause().stop(); break;
            case "foreground": host.controller.restart().resume(); break;
            case "destroy": host.destroy(); break;
            case "focus": host.controller.windowFocusChanged(Boolean.parseBoolean(words.next())); break;
            case "activity-result":
                host.activity.onActivityResult(Integer.parseInt(words.next()), Integer.parseInt(words.next()), null);
                break;
            case "permission": answerPermission(Boolean.parseBoolean(words.next())); break;
            case "back": host.activity.getOnBackPressedDispatcher().onBackPressed(); break;
            case "click": click(words.next().replace('_', ' ')); break;
            case "screenshot": {
                int width = Integer.parseInt(words.next());
                int height = Integer.parseInt(words.next());
                String fileName = words.next();
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
                for (int i = 0; i < width * height; i++) {
                    // The screenshot's pixels are opaque colours computed from each pixel's index,
                    // not read back from a GL surface.
                    pixels.putInt(0xFF000000 | (int) (i * 2654435761L) & 0xFFFFFF);
                }
                pixels.rewind();
                host.onRenderThread(() -> features.saveGameScreenshot(width, height, pixels, fileName));
                File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Carnivores-DinHunter/" + fileName);
                // Waits up to 50 rounds of 100 ms, about five seconds, for the file to get bytes
                // or for a new toast, idling the main looper each round so that work posted there
                // can run.
                for (int i = 0; i < 50 && saved.length() == 0 && ShadowToast.shownToastCount() == shownToasts; i++) {
                    host.idle();
                    sleep(100);
                }
                System.out.println(saved.length() > 0 ? "saved: " + saved + " (" + saved.length() + " bytes)" : "not saved");
                break;
            }
            case "gallery": features.showGallery(); break;
            case "hide-gallery": features.hideGallery(); break;
            case "tap": {
                Gallery gallery = findView(Gallery.class);
                int position = Integer.parseInt(words.next());
                // Passes no view to performItemClick, so an item listener gets null where a real
                // tap would give it the item's view.
                gallery.performItemClick(null, position, position);
                break;
            }
            case "more-games": features.showMoreGames(); break;
            case "migrate": features.showMigrateToDinhunterHDAlert(); break;
            case "help": {
                HelpManager help = application.getManager(HelpManager.class);
                help.showTutorial();
                help.setTutorialGroup(words.next());
                host.idle();
                System.out.println("help page: " + shadowOf(findView(WebView.class)).getLastLoadedUrl());
                break;
            }
            case "hide-help": application.getManager(HelpManager.class).hideTutorial(); break;
            case "language": {
                LocalizationManager localization = application.getManager(LocalizationManager.class);
                localization.chooseAppLanguage(host.activity);
                System.out.println("needed language: " + localization.getNeededLanguage() + ", resources: "
                        + host.activity.getResources().getConfiguration().locale);
                break;
            }
            case "cloud-load":
                host.onRenderThread(() -> application.getManager(GamesCloudManager.class).loadSavedGame());
                break;
            case "cloud-save": {
                String text = words.next();
                String description = words.next();
                int seconds = Integer.parseInt(words.next());
                host.onRenderThread(() -> application.getManager(GamesCloudManager.class)
                        .saveGame(text, description, seconds));
                break;
            }
            case "touch": {
                float x = Float.parseFloat(words.next());
                float y = Float.parseFloat(words.next());
                long now = SystemClock.uptimeMillis();
                // Down and up share one time and one point, so the view gets a tap with no
                // movement and no time held, unlike a finger.
                host.activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                host.activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "frame": host.drawFrame(); break;
            case "download": DownloaderActions.act(host.activity, words.next()); break;
            case "billing": BillingExample.run(host.activity); break;
            case "native-calls":
                host.onRenderThread(() -> {
                    DinHunterAndroid activity = host.activity;
                    System.out.println("getVersionCode: " + activity.getVersionCode());
                    System.out.println("getVersionName: " + activity.getVersionName());
                    System.out.println("getCurrentLanguage: " + activity.getCurrentLanguage());
                    System.out.println("isPackageInstalled(" + activity.getPackageName() + "): "
                            + activity.isPackageInstalled(activity.getPackageName()));
                    System.out.println("isPackageInstalled(com.example.missing): "
                            + activity.isPackageInstalled("com.example.missing"));
                });
                break;
            default: System.out.println("unknown action: " + action);
        }
    }

    private void answerPermission(boolean granted) {
        var request = shadowOf(host.activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("no permission was asked for");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void click(String text) {
        for (Button button : shownButtons(ShadowAlertDialog.getLatestAlertDialog())) {
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        System.out.println("no shown button reads " + text);
    }

    private static List<Button> shownButtons(AlertDialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog == null ? null : dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private <T extends View> T findView(Class<T> type) {
        for (View view : children()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " shows");
    }

    private List<View> children() {
        List<View> views = new ArrayList<>();
        for (ViewGroup group : new ViewGroup[] {host.activity.getGlViewFrameLayout(), host.activity.getHelpLayout()}) {
            for (int i = 0; group != null && i < group.getChildCount(); i++) {
                views.add(group.getChildAt(i));
            }
        }
        return views;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void report() {
        if (!host.activity.isDestroyed()) {
            host.idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            StringBuilder line = new StringBuilder("dialog: ").append(shadowOf(dialog).getMessage()).append(" |");
            for (Button button : shownButtons(dialog)) {
                line.append(" [").append(button.getText()).append(']');
            }
            System.out.println(line);
        }
        if (shownDialog != null && !shownDialog.isShowing()) {
            System.out.println("dialog closed");
        }
        shownDialog = dialog != null && dialog.isShowing() ? dialog : null;
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        StringBuilder views = new StringBuilder();
        for (View view : children()) {
            views.append(' ').append(view.getClass().getSimpleName());
        }
        if (!views.toString().equals(shownViews)) {
            shownViews = views.toString();
            System.out.println("views:" + shownViews);
        }
        Intent intent;
        while ((intent = shadowOf(host.activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        }
        if (host.activity.isFinishing()) {
            System.out.println("activity finishing");
        }
    }
}
