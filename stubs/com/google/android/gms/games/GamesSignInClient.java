// Stand-in for Google Play Games Services v2 (not served): sign-in opens PlayGamesSignInActivity (the
// stand-in of the Play Games account picker) unless an account is signed in already; its answer completes
// the returned task. Server-side access hands out an auth code for the signed-in player.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GamesSignInClient {
    static Player player;
    static TaskCompletionSource<AuthenticationResult> pending;
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> signIn() {
        if (player != null) {
            return Tasks.forResult(new AuthenticationResult(true));
        }
        pending = new TaskCompletionSource<>();
        activity.startActivity(new Intent(activity, PlayGamesSignInActivity.class));
        return pending.getTask();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (player == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String grant = PlayGamesSdk.appId + ":" + serverClientId + ":" + player.getPlayerId() + ":" + UUID.randomUUID();
        return Tasks.forResult(Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The picker's answer: the chosen player name, or null when the user backed out. */
    static void signedIn(String name) {
        if (name != null) {
            player = new Player(name, "g" + Integer.toUnsignedString(name.hashCode()));
        }
        if (pending != null) {
            pending.trySetResult(new AuthenticationResult(name != null));
            pending = null;
        }
    }
}
