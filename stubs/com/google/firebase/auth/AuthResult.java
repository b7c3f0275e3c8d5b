// Stand-in for Firebase Auth (the sign-in service): the result of a sign-in, with the profile
// that the ID token's claims carry.
package com.google.firebase.auth;

import java.util.Map;

public class AuthResult {

    private final AdditionalUserInfo mAdditionalUserInfo;

    AuthResult(Map<String, Object> profile) {
        mAdditionalUserInfo = new AdditionalUserInfo(profile);
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return mAdditionalUserInfo;
    }
}
