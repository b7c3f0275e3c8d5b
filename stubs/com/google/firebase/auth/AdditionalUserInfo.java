// Stand-in for Firebase Auth (the sign-in service): the signed-in user's profile.
package com.google.firebase.auth;

import java.util.Map;

public class AdditionalUserInfo {

    private final Map<String, Object> mProfile;

    AdditionalUserInfo(Map<String, Object> profile) {
        mProfile = profile;
    }

    public Map<String, Object> getProfile() {
        return mProfile;
    }
}
