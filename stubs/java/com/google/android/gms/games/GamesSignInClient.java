/*
 * Stand-in for Play Games' sign-in client: answers from the playgames.signedOut setting.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(!Boolean.getBoolean("playgames.signedOut")));
    }
}
