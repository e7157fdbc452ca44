/*
 * Base of the application's managers: the application dispatches the main activity's events to
 * every manager through these hooks, which do nothing by default and report the event as not
 * handled.
 */
package com.bravador.dinhunter.managers;

import android.content.Intent;

import androidx.annotation.NonNull;

public abstract class ManagerBase {

    protected final Managers mManagers;

    protected ManagerBase(@NonNull final Managers managers) {
        mManagers = managers;
    }

    public void mainActivityOnStart() {
    }

    public void mainActivityOnStop() {
    }

    public void mainActivityOnPause() {
    }

    public void mainActivityOnResume() {
    }

    public void mainActivityOnDestroy() {
    }

    public boolean mainActivityOnWindowFocusChanged(boolean hasFocus) {
        return false;
    }

    public boolean mainActivityOnBackPressed() {
        return false;
    }

    public void mainActivityOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean mainActivityOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                          @NonNull int[] grantResults) {
        return false;
    }
}
