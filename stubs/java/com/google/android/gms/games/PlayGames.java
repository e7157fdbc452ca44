/*
 * Stand-in for Play Games services v2's entry point. Sign-in is a service that is not rebuilt:
 * the user counts as signed in unless the system property playgames.signedOut is "true".
 * Snapshots are kept as files in the app's own storage (SnapshotsClient).
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }
}
