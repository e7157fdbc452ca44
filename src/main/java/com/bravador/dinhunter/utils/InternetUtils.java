/*
 * Tells whether the device has a connected network.
 */
package com.bravador.dinhunter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.bravador.dinhunter.DinHunterAndroid;
import com.bravador.dinhunter.managers.ManagerBase;
import com.bravador.dinhunter.managers.Managers;

/**
 * A manager with no fields of its own: it is added through addManager and found with
 * getManager(InternetUtils.class). It reads the main activity on each call.
 */
public final class InternetUtils extends ManagerBase {

    public InternetUtils(@NonNull final Managers managers) {
        super(managers);
    }

    /**
     * Returns false while no main activity is set, which is before initializeManagers and after
     * shutdownManagers.
     */
    public boolean isOnline() {
        final DinHunterAndroid activity = mManagers.getMainActivity();
        if (activity == null) {
            return false;
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and that case also counts as offline.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
