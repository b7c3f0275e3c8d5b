// Stand-in for Google Sign-In (the sign-in service): the intent that asks it to sign in, with the
// options it was built with.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", mOptions.mServerClientId)
                .putExtra("requestEmail", mOptions.mRequestEmail);
    }
}
