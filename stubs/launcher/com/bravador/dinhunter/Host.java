/*
 * The host's part of the start, played on Robolectric: it registers a browser, an image viewer
 * and the MediaStore, applies the host's settings, launches DinHunterAndroid as Android would,
 * idles the main looper and clock, and plays the GL thread's part (surface created and changed,
 * frames drawn), and the surface's end before a destroy. Settings: -Dhost.offline=true takes the
 * network away, -Dhost.language=TAG sets the device's language; dinhunter.launchFails and
 * playgames.signedOut are read by the stand-ins.
 */
package com.bravador.dinhunter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class Host {

    public final ActivityController<DinHunterAndroid> controller;
    public final DinHunterAndroid activity;

    private Host(ActivityController<DinHunterAndroid> controller) {
        this.controller = controller;
        activity = controller.get();
    }

    /** Launches the activity and idles until continueCreating has run. */
    public static Host launch() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        register(packageManager, "browser", null, "http", "https", "market");
        register(packageManager, "gallery", "image/*", "content", "file");
        // On a device the public directories, such as Pictures, lie in the external storage's root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Android installs the manifest's providers before any activity starts; Robolectric leaves them out.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, context.getPackageName() + ".lifecycle-process");
        String language = System.getProperty("host.language");
        if (language != null) {
            // A device set to this language: it is the default locale before the app starts.
            Locale.setDefault(Locale.forLanguageTag(language));
        }
        if (Boolean.getBoolean("host.offline")) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        Host host = new Host(Robolectric.buildActivity(DinHunterAndroid.class).setup());
        host.idle();
        return host;
    }

    private static void register(ShadowPackageManager packageManager, String name, String type, String... schemes) {
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Surface created and changed to a landscape size, then frames drawn until loading completes. */
    public Host startRendering() {
        onRenderThread(() -> {
            activity.mGLView.getRenderer().onSurfaceCreated(null, null);
            activity.mGLView.getRenderer().onSurfaceChanged(null, 1920, 1080);
        });
        idle();
        drawFrame();
        return this;
    }

    public void drawFrame() {
        onRenderThread(() -> activity.mGLView.getRenderer().onDrawFrame(null));
        idle();
    }

    /** Pause and stop, then the window system destroys the GL view's surface, then the activity goes. */
    public void destroy() {
        controller.pause().stop();
        if (activity.mGLView != null) {
            activity.mGLView.surfaceDestroyed(activity.mGLView.getHolder());
        }
        controller.destroy();
    }

    /** Runs a task on the GL view's render thread, as the engine's calls into Java do, and waits for it. */
    public void onRenderThread(Runnable task) {
        FutureTask<Object> future = new FutureTask<>(task, null);
        activity.mGLView.queueEvent(future);
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper, its clock and the render thread run until both are quiet. */
    public void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (activity.mGLView != null && !activity.isDestroyed()) {
                onRenderThread(() -> { });
            }
        }
    }
}
