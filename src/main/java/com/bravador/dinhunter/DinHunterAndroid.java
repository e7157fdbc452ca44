/*
 * Runs the game as one Android activity: it loads the FMOD and game native libraries, sets up the
 * application's managers and audio, then builds an OpenGL view and hands control to native code.
 * Startup is staged: onCreate posts postDownloadInit, which inflates the layout and starts a
 * splash animation whose end calls continueCreating to create the GL view and call
 * nativeApplicationDidFinishLaunching. Later, onLoadingCompleted plays the closing splash
 * animation, which leads to onSplashEnded, where back handling is installed and the activity is
 * marked fully initialized. Lifecycle callbacks forward to the application's dispatch methods and,
 * once mGLView exists, queue matching native calls on the render thread.
 */
package com.bravador.dinhunter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;
import com.bravador.dinhunter.managers.CrashlyticsManager;
import com.bravador.dinhunter.managers.DifferentFeaturesManager;
import com.bravador.dinhunter.managers.Managers;

import java.util.Locale;
import java.util.concurrent.FutureTask;

import m.i.n.i;

import org.fmod.FMOD;

/**
 * Also observes the process-wide lifecycle, not just this activity's, to tell native code when the
 * whole app enters the foreground or background.
 */
public class DinHunterAndroid extends AppCompatActivity implements EditionConstants,
        ResourcesConstants, Constants, ActivityCompat.OnRequestPermissionsResultCallback, LifecycleEventObserver {

    private static final String TAG = "DinHunterAndroid";

    /**
     * Labels passed to setLifeCycleStage, one per startup, failure or shutdown step, recording
     * which step the activity last reached.
     */
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_ON_CREATE = "Activity.onCreate";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_ON_CREATE_DONE = "Activity.onCreate (Done)";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_POST_DOWNLOAD_INIT = "Activity.postDownloadInit";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_POST_DOWNLOAD_INIT_DONE = "Activity.postDownloadInit (Done)";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_CONTINUE_CREATING = "Activity.continueCreating";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_CONTINUE_CREATING_DELAYED = "Activity.continueCreating (Delayed)";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_CONTINUE_CREATING_DONE = "Activity.continueCreating (Done)";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_LOADING_COMPLETE = "Activity.<Loading Complete>";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_STARTUP_FAILURE = "Activity.<Startup Failure>";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_STARTUP_FAILURE_EXIT = "Activity.<Startup Failure Exit>";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_MAIN_MENU = "Activity.<Initial Main Menu>";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_QUIT = "Activity.<Quit>";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_ON_DESTROY = "Activity.onDestroy";
    private static final String LIFE_CYCLE_STAGE_ACTIVITY_ON_DESTROY_DONE = "Activity.onDestroy (Done)";

    /**
     * Stays null until onCreate gets past library loading, and is reset to null at the end of
     * onDestroy; onCreate, postDownloadInit and the lifecycle callbacks check it before doing
     * work, so after a failed library load only its error dialog acts.
     */
    private DinHunterApplication application;

    /**
     * Null until continueCreating runs; every native start, stop, pause, resume and destroy call
     * below is skipped while it is null.
     */
    public DinHunterGLSurfaceView mGLView;
    private FrameLayout glViewLayout;
    private RelativeLayout helpLayout;
    private OnBackPressedCallback onBackPressedCallback;

    private String expansionFilePath;
    private ImageView splashView;
    /**
     * Set only at the end of onSplashEnded; the back handler ignores presses until then, and
     * onDestroy reports a crash-log exception if it is still false.
     */
    private boolean isFullyInitialized;
    /**
     * True between onPause and onResume; continueCreating checks it to postpone building the GL
     * view while the activity is not in front.
     */
    private boolean isPaused;
    /**
     * Set when continueCreating had to be postponed; onResume clears it and runs continueCreating
     * then.
     */
    private boolean needsToInvokeContinueCreating;
    /**
     * Stays null if the closing animation fails to load, in which case onLoadingCompleted calls
     * onSplashEnded directly.
     */
    private Animation splashEndAnimation;
    /**
     * Built lazily on the first back press that native code does not consume, then reused for
     * later presses.
     */
    private AlertDialog quitDialog;

    /**
     * Returns false when native start-up fails; continueCreating then shows an error dialog whose
     * Close button exits the process with status 254.
     */
    private static native boolean nativeApplicationDidFinishLaunching(DinHunterAndroid activity,
                                                                      Managers managers,
                                                                      String externalStoragePath,
                                                                      String apkFilePath,
                                                                      String cachePath,
                                                                      String expansionFilePath,
                                                                      boolean isTabletDevice,
                                                                      boolean hasBuiltInMenuButton);

    /**
     * In this class, calls to these native methods are made only from tasks passed to
     * queueOnRenderThread, so they run on the render thread rather than the UI thread.
     */
    private native void nativeStart();
    private native void nativeResume();
    private native void nativePause();
    private native void nativeStop();
    private native void nativeShowOfflineNotification();
    private native void nativeDestroy();
    public native boolean isNativeAppInitialized();
    private native void nativeMoveToForeground();
    private native void nativeMoveToBackground();
    public native boolean nativeOnBackPressed();
    private native void nativeSetWindowSafeInsets(int top, int bottom, int left, int right);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        i.onCreate(this);
        Log.d(TAG, "onCreate");

        // Guards against onCreate running a second time on the same instance after setup has
        // already begun.
        if (application != null) {
            Log.w(TAG, "onCreate: Application already exists!");
            return;
        }

        // fmod is loaded before dinHunter; on failure loadNativeLibrary has already shown an error
        // dialog, so onCreate stops here with application still null.
        if (!loadNativeLibrary("fmod")) {
            return;
        }

        if (!loadNativeLibrary("dinHunter")) {
            return;
        }

        Log.d(TAG, "onCreate: Native libraries load complete.");

        application = (DinHunterApplication) getApplication();
        if (application == null) {
            Log.e(TAG, "onCreate: Cannot get Application!");
            return;
        }

        application.logActivityLifeCycleEvent(this, "onCreate - begin");
        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_ON_CREATE);

        // Must run before any content view is set, because requestWindowFeature is rejected once
        // content exists; the layout is only inflated later in postDownloadInit.
        setActivityOptions();

        // Managers are set up before FMOD and before postDownloadInit is posted, so later steps
        // can rely on them.
        application.initializeManagers(this);

        // Paired with FMOD.close in onDestroy.
        FMOD.init(this);

        Log.d(TAG, String.format("FMOD: " +
                        "low latency audio: %b, " +
                        "pro audio: %b, " +
                        "output sample rate: %d, " +
                        "output block size: %d, " +
                        "is Bluetooth: %b.",
                FMOD.supportsLowLatency(),
                FMOD.proAudioFlag(),
                FMOD.getOutputSampleRate(),
                FMOD.getOutputBlockSize(),
                FMOD.isBluetoothOn()
        ));

        // The expansion path is the installed APK's sourceDir; if the activity's own package
        // cannot be found, the process exits with status 1.
        try {
            expansionFilePath = getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Got unexpected exception", e);
            CrashlyticsManager.logException(e);
            System.exit(1);
            return;
        }

        // Posting defers layout inflation and the splash until after onCreate has returned.
        application.getMainHandler().post(this::postDownloadInit);

        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_ON_CREATE_DONE);
        application.logActivityLifeCycleEvent(this, "onCreate - end");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (application == null) {
            super.onDestroy();
            return;
        }

        application.logActivityLifeCycleEvent(this, "onDestroy - begin");
        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_ON_DESTROY);

        // Unregisters the back handler added in onSplashEnded, if one was ever added.
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
        }

        if (!isFullyInitialized) {
            CrashlyticsManager.logException(new RuntimeException("Main activity onDestroy() is called " +
                    "before app is fully initialized!"));
        }

        // Stops the foreground/background notifications registered in continueCreating.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

        if (mGLView != null) {
            // nativeDestroy runs on the render thread, and get() blocks the UI thread until it
            // finishes, so renderer instances are cleared only after native teardown; a failure
            // inside the task is logged, not rethrown.
            FutureTask<Object> destroyTask = new FutureTask<>(this::nativeDestroy, null);
            application.queueOnRenderThread(destroyTask);

            try {
                destroyTask.get();
            }
            catch(Exception e) {
                Log.d(TAG, "Got unexpected exception", e);
                CrashlyticsManager.logException(e);
            }

            // Passing null drops every pending runnable on the main handler, such as posted splash
            // or startup steps, so none of them run after teardown.
            application.getMainHandler().removeCallbacksAndMessages(null);

            if (mGLView.getRenderer() != null) {
                mGLView.getRenderer().clearInstances();
            }

            mGLView = null;
        }

        // Order matters: listeners get onDestroy first, then managers shut down, then audio
        // closes.
        application.dispatchMainActivityOnDestroy();

        application.shutdownManagers();

        FMOD.close();

        application.logActivityLifeCycleEvent(this, "onDestroy - end");
        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_ON_DESTROY_DONE);

        // After this, setLifeCycleStage on this activity does nothing and other callbacks must not
        // run.
        application = null;

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        if (application == null) {
            super.onStart();
            return;
        }
        application.logActivityLifeCycleEvent(this, "onStart - begin");

        super.onStart();

        // On start, application listeners are notified before the native start is queued; onStop
        // uses the reverse order.
        application.dispatchMainActivityOnStart();

        if (mGLView != null) {
            application.queueOnRenderThread(this::nativeStart);
        }

        application.logActivityLifeCycleEvent(this, "onStart - end");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        if (application == null) {
            super.onStop();
            return;
        }
        application.logActivityLifeCycleEvent(this, "onStop - begin");

        super.onStop();

        if (mGLView != null) {
            application.queueOnRenderThread(this::nativeStop);
        }

        application.dispatchMainActivityOnStop();

        application.logActivityLifeCycleEvent(this, "onStop - end");
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        if (application == null) {
            super.onPause();
            return;
        }
        application.logActivityLifeCycleEvent(this, "onPause - begin");

        // Set before anything else, so a continueCreating that runs during the pause is postponed.
        isPaused = true;

        super.onPause();

        if (mGLView != null) {
            // The native pause is queued before the GL view itself is paused.
            application.queueOnRenderThread(this::nativePause);
            mGLView.onPause();
        }

        application.dispatchMainActivityOnPause();

        application.logActivityLifeCycleEvent(this, "onPause - end");
    }

    /**
     * Returns 0 if the package lookup fails; PackageInfoCompat returns the full long version code
     * on every API level.
     */
    public long getVersionCode() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Got unexpected exception", e);
            return 0;
        }

        return PackageInfoCompat.getLongVersionCode(info);
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getVersionName() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Got unexpected exception", e);
            return "";
        }

        return info.versionName;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        if (application == null) {
            super.onResume();
            return;
        }

        isPaused = false;

        application.logActivityLifeCycleEvent(this, "onResume - begin");

        super.onResume();

        // If the splash ended while the activity was paused, the GL view is created now instead; a
        // fresh view needs no resume call.
        if (needsToInvokeContinueCreating) {
            needsToInvokeContinueCreating = false;
            continueCreating();
        } else if (mGLView != null) {
            // The GL view is resumed before the native resume is queued, the reverse of the pause
            // order.
            mGLView.onResume();

            application.queueOnRenderThread(this::nativeResume);
        }

        application.dispatchMainActivityOnResume();

        application.logActivityLifeCycleEvent(this, "onResume - end");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        application.logActivityLifeCycleEvent(this, String.format("onWindowFocusChanged(%b) - begin", hasFocus));

        // A true result means a listener handled the focus change; otherwise, regaining focus
        // hides the system bars again, and losing focus does nothing.
        if (!application.dispatchMainActivityOnWindowFocusChanged(hasFocus)) {
            if (hasFocus) {
                SetMainViewUIVisibility(true);
            }
        }

        application.logActivityLifeCycleEvent(this, String.format("onWindowFocusChanged(%b) - end", hasFocus));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners always see the result first, and super is always called afterwards.
        application.dispatchMainActivityOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super handles the result only when no application listener claims it.
        if (!application.dispatchMainActivityOnRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On API 28 and later, reads the cutout safe insets in pixels from the root window insets and
     * sends them to native code. It falls back to all zeros when the API is older, when the decor
     * view has no insets yet, or when there is no cutout. Example: a landscape phone with a left
     * notch 80 px deep gives nativeSetWindowSafeInsets(0, 0, 80, 0).
     */
    public void UpdateSafeInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                if (displayCutout != null) {
                    // The values are copied into final locals so the render-thread task uses these
                    // exact values, whenever it runs.
                    final int cachedSafeInsetTop = displayCutout.getSafeInsetTop();
                    final int cachedSafeInsetBottom = displayCutout.getSafeInsetBottom();
                    final int cachedSafeInsetLeft = displayCutout.getSafeInsetLeft();
                    final int cachedSafeInsetRight = displayCutout.getSafeInsetRight();

                    application.queueOnRenderThread(() -> nativeSetWindowSafeInsets(
                            cachedSafeInsetTop,
                            cachedSafeInsetBottom,
                            cachedSafeInsetLeft,
                            cachedSafeInsetRight
                    ));

                    return;
                }
            }
        }

        application.queueOnRenderThread(() -> nativeSetWindowSafeInsets(0, 0, 0, 0));
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // These are process-level events covering the whole app, distinct from this activity's
        // onStart and onStop; all other events are ignored.
        if (event.equals(Lifecycle.Event.ON_START)) {
            onMoveToForeground();
        } else if (event.equals(Lifecycle.Event.ON_STOP)) {
            onMoveToBackground();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }

        // A long press of the menu key is consumed; other keys not handled by super return false.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (super.onKeyUp(keyCode, event)) {
            return true;
        }

        // Back key releases that super does not handle are reported as consumed; back navigation
        // itself goes through the OnBackPressedCallback set in onSplashEnded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

    public void showOfflineNotification(boolean showNotification) {
        if (showNotification) {
            application.queueOnRenderThread(this::nativeShowOfflineNotification);
        }
    }

    /**
     * Null until postDownloadInit has inflated the layout.
     */
    public RelativeLayout getHelpLayout() {
        return helpLayout;
    }

    /**
     * Null until postDownloadInit has run; both the splash and the GL view are added to this
     * frame.
     */
    public FrameLayout getGlViewFrameLayout() {
        return glViewLayout;
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        application.logActivityLifeCycleEvent(this, "finish - begin");

        super.finish();

        application.logActivityLifeCycleEvent(this, "finish - end");
    }

    public Handler getMainHandler() {
        return application.getMainHandler();
    }

    /**
     * A true argument hides all system bars for immersive play, letting them reappear briefly on
     * swipe; false shows only the navigation bars again.
     */
    public void SetMainViewUIVisibility(final boolean needToHide) {
        final Window window = getWindow();

        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());

        // Lets content draw under the system bars, so the game surface fills the window edge to
        // edge.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // When hiding, API 30 and later use ALWAYS and APIs 28 to 29 use SHORT_EDGES; when
                // showing, both use DEFAULT; older APIs leave the cutout mode untouched.
                window.getAttributes().layoutInDisplayCutoutMode = needToHide ?
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            else {
                window.getAttributes().layoutInDisplayCutoutMode = needToHide ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
        }

        if (needToHide) {
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        else {
            // Only the navigation bars are shown; the status bar is left as it was.
            insetsController.show(WindowInsetsCompat.Type.navigationBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE);
        }
    }

    private void continueCreating() {
        // Runs from the splash animation's end, which can fire while paused; in that case the work
        // is postponed until onResume.
        if (isPaused) {
            application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_CONTINUE_CREATING_DELAYED);
            needsToInvokeContinueCreating = true;
            return;
        }

        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_CONTINUE_CREATING);

        // The GL view is created and added to the frame before native launch, so native code
        // starts with a view already attached.
        mGLView = new DinHunterGLSurfaceView(this);
        mGLView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
        ));

        SetMainViewUIVisibility(true);

        // Added after the splash view, so it sits on top until the splash's onAnimationEnd brings
        // the splash back to the front.
        glViewLayout.addView(mGLView);

        // Resource-qualified flag, so its value depends on the device configuration.
        boolean isTabletDevice = getResources().getBoolean(R.bool.isTablet);

        boolean hasBuiltInMenuButton = true;

        try {
            String externalStoragePath;
            try {
                // Falls back to an empty string if the external storage root cannot be read.
                externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to get external storage directory.");
                CrashlyticsManager.log(Log.ERROR, TAG, "Failed to get external storage directory.");
                externalStoragePath = "";
            }

            String apkFilePath;
            try {
                // Falls back to an empty string if the lookup fails, rather than aborting
                // start-up.
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
                apkFilePath = appInfo.sourceDir;
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to get APK path.");
                CrashlyticsManager.log(Log.ERROR, TAG, "Failed to get APK path.");
                apkFilePath = "";
            }

            String cachePath = getFilesDir().getAbsolutePath();

            // The application object is passed as the Managers argument.
            if (!nativeApplicationDidFinishLaunching(
                    this,
                    application,
                    externalStoragePath,
                    apkFilePath,
                    cachePath,
                    expansionFilePath,
                    isTabletDevice,
                    hasBuiltInMenuButton))
            {
                application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_STARTUP_FAILURE);
                CrashlyticsManager.logException(new RuntimeException("nativeApplicationDidFinishLaunching() failed!"));
                // On native start-up failure, the user sees an error dialog, and only its Close
                // button exits the process; this method returns without observing the process
                // lifecycle or calling postInitialize.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage(R.string.init_failed_message)
                        .setPositiveButton(getString(R.string.close), (dialog, which) -> {
                            application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_STARTUP_FAILURE_EXIT);
                            System.exit(254);
                        })
                        .create()
                        .show();

                return;
            }
        }
        catch (Exception e) {
            CrashlyticsManager.logException(e);
            // Any other exception during launch is logged and then rethrown unchecked, so it
            // crashes the activity.
            throw new RuntimeException(e);
        }

        // Registered only after native launch succeeds, so foreground and background calls never
        // reach an uninitialized native side.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_CONTINUE_CREATING_DONE);

        // Hands the GL view to the application for the rest of its initialization.
        application.postInitialize(mGLView);
    }

    private AlertDialog createQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("")
                .setMessage(R.string.exit_warning)
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_QUIT);
                    finish();
                })
                .setNegativeButton(getString(R.string.no), null);

        DifferentFeaturesManager differentFeaturesManager = application.getManager(DifferentFeaturesManager.class);
        // The "more games" button is added only when the manager exists and allows it.
        if (differentFeaturesManager != null && differentFeaturesManager.canShowMoreGames()) {
            builder.setNeutralButton(getString(R.string.more_games),
                    (dialog, which) -> differentFeaturesManager.showMoreGames());
        }

        return builder.create();
    }

    /**
     * Tries ReLinker first; on MissingLibraryException or a link error it logs the failure and
     * retries with System.loadLibrary. If the retry fails too, an error dialog is shown, the method
     * returns false, and pressing Close rethrows that failure from the click handler.
     */
    private boolean loadNativeLibrary(String libraryName) {
        try {
            ReLinker.loadLibrary(this, libraryName);
        } catch (MissingLibraryException | UnsatisfiedLinkError e) {
            CrashlyticsManager.logException(e);

            try {
                System.loadLibrary(libraryName);
            } catch (Exception | UnsatisfiedLinkError f) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage(R.string.init_failed_message)
                        .setPositiveButton(getString(R.string.close), (dialog, which) -> {
                            // This goes through the null-safe setLifeCycleStage because
                            // application is still unset while libraries load, so the stage is not
                            // recorded here.
                            setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_STARTUP_FAILURE_EXIT);
                            sneakyThrow(f);
                        })
                        .create()
                        .show();

                return false;
            }
        }

        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so the compiler needs no throws
        // clause; the cast is erased and the original throwable propagates unchanged.
        throw (T) thrown;
    }

    private void postDownloadInit() {
        // The application is null if the activity was torn down before this posted task ran.
        if (application == null) {
            Log.e(TAG, "Null application, exiting...");
            return;
        }

        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_POST_DOWNLOAD_INIT);

        // The layout is set only after onCreate has requested its window features.
        setContentView(R.layout.main);

        glViewLayout = findViewById(R.id.glViewLayout);
        helpLayout = findViewById(R.id.helpLayout);

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Late managers start only after the layout exists.
        application.initializeLateManagers();

        showSplash();

        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_POST_DOWNLOAD_INIT_DONE);
    }

    private void setActivityOptions() {
        // Sets a transparent window format, removes the title bar, and locks the screen to
        // landscape while still following the sensor between the two landscape directions.
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void showSplash() {
        splashView = new ImageView(this);
        splashView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
        ));
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setImageResource(R.drawable.splash);

        Animation splashStartAnimation = null;

        try {
            splashStartAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_start);
            // The end of the opening animation starts the GL view creation, then raises the splash
            // above the GL view that was just added to the same frame.
            splashStartAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    continueCreating();
                    if (DinHunterAndroid.this.splashView != null) {
                        DinHunterAndroid.this.splashView.bringToFront();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(TAG, "splash started");
                }
            });
            // Resets the animation to its initial state before startAnimation is called below.
            splashStartAnimation.reset();
        } catch (Exception e) {
            CrashlyticsManager.logException(e);
            // Left to the no-splash path below, which posts continueCreating once.
            splashStartAnimation = null;
        }

        try {
            splashEndAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_end);
            splashEndAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    onSplashEnded();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            splashEndAnimation.reset();
        }
        catch (Exception e) {
            // A missing closing animation is not fatal; onLoadingCompleted then skips it.
            CrashlyticsManager.logException(e);
        }

        // Without a usable opening animation, no splash is shown; continueCreating and
        // onSplashEnded are posted in that order so the GL view exists before back handling
        // starts.
        if (splashView == null || splashStartAnimation == null) {
            splashView = null;
            application.getMainHandler().post(this::continueCreating);
            application.getMainHandler().post(this::onSplashEnded);
        }
        else {
            // The splash starts out as the only child of the GL frame.
            glViewLayout.addView(splashView);
            splashView.startAnimation(splashStartAnimation);
        }
    }

    private void onSplashEnded() {
        // Removes the splash if it is still there and records that the main menu stage was
        // reached.
        if (splashView != null) {
            glViewLayout.removeView(splashView);
            splashView = null;
        }

        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_MAIN_MENU);

        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Presses are ignored until start-up is complete and while the activity is being
                // destroyed.
                if (mGLView != null && isFullyInitialized && !isDestroyed()) {
                    // Application listeners get the press first; if none of them consume it,
                    // native code decides on the render thread.
                    if (application.dispatchMainActivityOnBackPressed()) {
                        return;
                    }

                    application.queueOnRenderThread(() -> {
                        // If native code declines the press, the quit dialog is shown back on the
                        // UI thread, because dialogs cannot be shown from the render thread.
                        if (!DinHunterAndroid.this.nativeOnBackPressed()) {
                            application.runOnUiThread(() -> {
                                if (quitDialog == null) {
                                    quitDialog = createQuitDialog();
                                }

                                quitDialog.show();
                            });
                        }
                    });
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

        // Set last, so the back handler becomes active only once everything above has run.
        isFullyInitialized = true;
    }

    private void onMoveToForeground() {
        Log.d(TAG, "onMoveToForeground");
        application.queueOnRenderThread(this::nativeMoveToForeground);
    }

    private void onMoveToBackground() {
        Log.d(TAG, "onMoveToBackground");
        application.queueOnRenderThread(this::nativeMoveToBackground);
    }

    /**
     * A null-safe wrapper, needed before onCreate assigns application and after onDestroy clears
     * it.
     */
    void setLifeCycleStage(String stage) {
        if (application != null) {
            application.setLifeCycleStage(stage);
        }
    }

    public String getCurrentLanguage() {
        // Returns the default locale's language code, e.g. "en" for an English locale.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Posts its UI work to the main handler because only the main thread may start view
     * animations. If both the splash and the closing animation exist, onSplashEnded runs when the
     * animation ends; otherwise it runs right away in the posted task.
     */
    public void onLoadingCompleted() {
        application.setLifeCycleStage(LIFE_CYCLE_STAGE_ACTIVITY_LOADING_COMPLETE);
        application.getMainHandler().post(() -> {
            if (splashView != null && splashEndAnimation != null) {
                splashView.startAnimation(splashEndAnimation);
            }
            else {
                onSplashEnded();
            }
        });
    }

    /**
     * Returns true when the package manager returns info for the name and false when it throws
     * NameNotFoundException.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
