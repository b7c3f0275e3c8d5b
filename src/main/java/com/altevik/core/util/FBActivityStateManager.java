package com.altevik.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.altevik.application.FBApplication;
import com.altevik.view.IntroActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks every created and not yet destroyed activity in creation order, so the last entry is
 * treated as the top activity.
 */
public class FBActivityStateManager implements Application.ActivityLifecycleCallbacks {

    public static FBActivityStateManager mInstance;
    public List<Activity> mActivityList;

    /**
     * Registers this instance as the shared instance and as lifecycle callbacks.
     *
     * @param application application
     */
    public FBActivityStateManager(Application application) {
        // Each construction replaces the instance getInstance returns; before one exists
        // getInstance returns null.
        mInstance = this;
        application.registerActivityLifecycleCallbacks(this);
        mActivityList = new ArrayList<>();
    }

    /**
     * Returns this class's instance.
     *
     * @return this class's instance.
     */
    public static synchronized FBActivityStateManager getInstance() {
        return mInstance;
    }

    /**
     * Returns whether an activity whose name contains the given text is alive,
     * only when more than one activity is alive.
     *
     * @return true : found, false : not found
     */
    public boolean findActivity(String activityTitle) {

        // With one activity or none, false is returned without searching, so a lone live activity
        // never counts as found.
        if(mActivityList.size() <= 1) {
            return false;
        }

        for (Activity activity : mActivityList) {
            // Matching uses toString, which includes the class name by default, so a class-name
            // fragment works as the title.
            if(activity.toString().contains(activityTitle)){
                return true;
            }
        }

        return  false;

    }

    public void finishApp() {
        // Finishes from newest to oldest.
        for (int i = (mActivityList.size() - 1); i >= 0; i--) {
            mActivityList.get(i).finish();
        }
    }

    /**
     * Finishes the intro activities.
     */
    public void finishIntro() {
        // finish() only requests destruction; removal from the list happens later in
        // onActivityDestroyed, not during this loop.
        for (Activity activity : mActivityList) {
           if(activity instanceof IntroActivity) {
               activity.finish();
           }

        }
    }

    /**
     * Returns currently top activity.
     *
     * @return currently top activity.
     */
    public Activity getCurrentActivity() {
        if (mActivityList.size() == 0) {
            return null;
        } else {
            return mActivityList.get(mActivityList.size() - 1);
        }
    }

    /**
     * This callback is called when an activity is resumed.
     *
     * @param activity activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // checks application is in the foreground.
        FBApplication.isForeground = true;
    }

    /**
     * This callback is called when an activity is created.
     *
     * @param activity activity
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added on creation and removed on destruction, which keeps the list in creation order.
        mActivityList.add(activity);
    }

    /**
     * This callback is called when an activity is destroyed.
     *
     * @param activity activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * Started, paused, stopped and save-state events need no tracking here.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
