/*
 * Runs Google sign-in and turns the chosen account into a Firebase sign-in, reporting the outcome
 * through one shared OnSNSManagerListener. A single lazily created instance holds the context,
 * listener, FirebaseAuth and Google client, all of which init sets. Until init has run,
 * getGoogleIntent returns null, and googleAcount has no listener or FirebaseAuth to use. The
 * caller starts the intent from getGoogleIntent and then hands the returned result intent to
 * googleAcount. googleAcount exchanges the account's ID token for a Firebase credential; on
 * success the listener gets the profile map as a JSONObject, otherwise onFailler.
 */
package com.altevik.module.sns;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.altevik.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSLoginManager {
    public OnSNSManagerListener mSnsManagerListener;
    public Context mContext;
    public static SNSLoginManager mSNSLoginManager;
    public FirebaseAuth mAuth;
    public GoogleSignInClient mGoogleSignInClient;

    /**
     * Returns the one shared instance, creating it on the first call; its fields stay empty until
     * init runs on it.
     */
    public  static SNSLoginManager getInstance() {
        if (mSNSLoginManager == null) {
            mSNSLoginManager = new SNSLoginManager();
        }
        return mSNSLoginManager;
    }

    /**
     * Each call replaces the stored context and listener, so only the listener from the latest
     * init receives later results.
     */
    public void init(Context context, OnSNSManagerListener snsLoginManagerListener) {
        mContext = context;
        mSnsManagerListener = snsLoginManagerListener;
        mAuth = FirebaseAuth.getInstance();

        // The account carries an ID token only because it is requested here, and
        // firebaseAuthWithGoogle needs that token to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }


    /**
     * Completion is asynchronous: the listener is called from the Firebase task callback, not
     * before this method returns.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AuthResult result = task.getResult();
                            // The identity provider's profile map becomes the payload handed to
                            // onSuccess.
                            Map<String, Object> map = result.getAdditionalUserInfo().getProfile();
                            JSONObject jsonObject = getJsonStringFromMap(map);
                            mSnsManagerListener.onSuccess(jsonObject);
                        } else {
                            mSnsManagerListener.onFailler();
                        }

                    }

                });

    }

    /**
     * Copies each map entry into a new JSONObject; if any put throws JSONException the method
     * returns null, so onSuccess may receive null.
     */
    private JSONObject getJsonStringFromMap(Map<String, Object> map) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Null until init has created the Google client.
     */
    public Intent getGoogleIntent() {

        Intent intent = null;
        if (mGoogleSignInClient != null) {
            intent = mGoogleSignInClient.getSignInIntent();
        }
        return intent;
    }

    /**
     * Reads the account from the sign-in result intent. A failed or cancelled sign-in calls
     * onFailler.
     */
    public void googleAcount(Intent data) {

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
        // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
        // Google Sign In failed
            e.printStackTrace();
            mSnsManagerListener.onFailler();
        }
    }

}
