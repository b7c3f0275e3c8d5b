// Stand-in for Firebase Auth (the sign-in service): signs in with a Google ID token, a JWT, whose
// claims (its middle part) become the profile; a token that is no JWT fails the task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.mIdToken.split("\\.");
            if (parts.length != 3) {
                throw new IllegalArgumentException("The ID token is not a JWT");
            }
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            Map<String, Object> profile = new HashMap<>();
            Iterator<String> keys = claims.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                profile.put(key, claims.get(key));
            }
            return Tasks.forResult(new AuthResult(profile));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
