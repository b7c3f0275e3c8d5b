package com.altevik.core.fcm;

import com.altevik.R;
import com.altevik.view.MainActivity;

/**
 * The app's push service: pushes go to the app's channel and open MainActivity.
 */
public class FBFirebaseMessagingService extends FBFirebaseMessagingCommonService {

    @Override
    public String getNotiChannelId() {
        return getString(R.string.push_channel_id);
    }

    @Override
    public int getNotiIconResId() {
        return R.drawable.ic_push;
    }

    @Override
    public Class getNotiIntentActivity() {
        return MainActivity.class;
    }
}
