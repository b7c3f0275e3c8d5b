// Stand-in for the push service's Firebase Instance ID client (not served here): the token that
// getInstanceId gives.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String mToken;

    public InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
