// Stand-in for Firebase Auth (the sign-in service): a Google ID token to sign in with.
package com.google.firebase.auth;

public class AuthCredential {

    final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }
}
