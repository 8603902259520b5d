/*
 * Holds one process-wide instance with the activity given to setActivity, so that other classes
 * can reach it and its application context. Both stay null until that call.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * The game activity the session was created with.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private Activity activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        // Returns null while no activity is set, so every lookup that goes through it has no
        // context until then.
        return activity == null ? null : activity.getApplicationContext();
    }
}
