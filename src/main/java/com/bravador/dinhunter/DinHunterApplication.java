/*
 * The application: it creates and owns the managers, hands the main activity's events to each of
 * them, and runs work on the UI thread or on the GL view's render thread. Work queued for the
 * render thread before the main activity has its GL view is kept and queued, in order, once it has.
 */
package com.bravador.dinhunter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravador.dinhunter.managers.CrashlyticsManager;
import com.bravador.dinhunter.managers.DifferentFeaturesManager;
import com.bravador.dinhunter.managers.GamesCloudManager;
import com.bravador.dinhunter.managers.HelpManager;
import com.bravador.dinhunter.managers.LocalizationManager;
import com.bravador.dinhunter.managers.ManagerBase;
import com.bravador.dinhunter.managers.Managers;
import com.bravador.dinhunter.utils.InternetUtils;
import com.google.android.gms.games.PlayGames;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DinHunterApplication extends Application implements Managers {

    private static final String TAG = "DinHunterApplication";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<? extends ManagerBase>, ManagerBase> managers = new LinkedHashMap<>();
    private final List<Runnable> pendingRenderTasks = new ArrayList<>();

    private DinHunterAndroid mainActivity;

    public void logActivityLifeCycleEvent(Activity activity, String event) {
        Log.d(TAG, activity.getClass().getSimpleName() + ": " + event);
    }

    public void setLifeCycleStage(String stage) {
        CrashlyticsManager.log(Log.INFO, TAG, "Life cycle stage: " + stage);
    }

    /**
     * The main activity is known before the managers are made, since DifferentFeaturesManager asks
     * it for the package manager. The language is applied, and cloud requests start once Play
     * Games says that the user is signed in.
     */
    public void initializeManagers(DinHunterAndroid activity) {
        mainActivity = activity;
        addManager(new InternetUtils(this));
        addManager(new LocalizationManager(this));
        addManager(new DifferentFeaturesManager(this));
        addManager(new GamesCloudManager(this));

        getManager(LocalizationManager.class).chooseAppLanguage(activity);

        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
            final GamesCloudManager gamesCloudManager = getManager(GamesCloudManager.class);
            if (task.isSuccessful() && task.getResult().isAuthenticated() && gamesCloudManager != null) {
                gamesCloudManager.onGooglePlayGamesUserSignedIn();
            }
        });
    }

    /**
     * Managers that need the main layout.
     */
    public void initializeLateManagers() {
        addManager(new HelpManager(this));
    }

    public synchronized void postInitialize(DinHunterGLSurfaceView view) {
        for (Runnable task : pendingRenderTasks) {
            view.queueEvent(task);
        }
        pendingRenderTasks.clear();
    }

    public void shutdownManagers() {
        managers.clear();
        mainActivity = null;
        synchronized (this) {
            pendingRenderTasks.clear();
        }
    }

    private void addManager(ManagerBase manager) {
        managers.put(manager.getClass(), manager);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public DinHunterAndroid getMainActivity() {
        return mainActivity;
    }

    @Override
    public <T extends ManagerBase> T getManager(Class<T> managerClass) {
        return managerClass.cast(managers.get(managerClass));
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public synchronized void queueOnRenderThread(Runnable runnable) {
        pendingRenderTasks.add(runnable);
        // The activity's GL view takes the work even when a failed start never ran postInitialize.
        if (mainActivity != null && mainActivity.mGLView != null) {
            postInitialize(mainActivity.mGLView);
        }
    }

    public void dispatchMainActivityOnStart() {
        managers.values().forEach(ManagerBase::mainActivityOnStart);
    }

    public void dispatchMainActivityOnStop() {
        managers.values().forEach(ManagerBase::mainActivityOnStop);
    }

    public void dispatchMainActivityOnPause() {
        managers.values().forEach(ManagerBase::mainActivityOnPause);
    }

    public void dispatchMainActivityOnResume() {
        managers.values().forEach(ManagerBase::mainActivityOnResume);
    }

    public void dispatchMainActivityOnDestroy() {
        managers.values().forEach(ManagerBase::mainActivityOnDestroy);
    }

    public void dispatchMainActivityOnActivityResult(int requestCode, int resultCode, Intent data) {
        managers.values().forEach(manager -> manager.mainActivityOnActivityResult(requestCode, resultCode, data));
    }

    /**
     * The boolean hooks stop at the first manager that handles the event.
     */
    public boolean dispatchMainActivityOnWindowFocusChanged(boolean hasFocus) {
        return managers.values().stream().anyMatch(manager -> manager.mainActivityOnWindowFocusChanged(hasFocus));
    }

    public boolean dispatchMainActivityOnBackPressed() {
        return managers.values().stream().anyMatch(ManagerBase::mainActivityOnBackPressed);
    }

    public boolean dispatchMainActivityOnRequestPermissionsResult(int requestCode, String[] permissions,
                                                                 int[] grantResults) {
        return managers.values().stream().anyMatch(manager ->
                manager.mainActivityOnRequestPermissionsResult(requestCode, permissions, grantResults));
    }
}
