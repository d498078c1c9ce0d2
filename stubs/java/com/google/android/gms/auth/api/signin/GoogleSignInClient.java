// Stand-in for Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin): gives the
// intent that starts the sign-in activity; signing out keeps nothing to clear.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
