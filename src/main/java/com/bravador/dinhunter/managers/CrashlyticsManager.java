/*
 * Crash reporting. The reporting service is not rebuilt: reports go to the Android log.
 */
package com.bravador.dinhunter.managers;

import android.util.Log;

public final class CrashlyticsManager {

    private static final String TAG = "CrashlyticsManager";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
