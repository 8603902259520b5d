/*
 * Static entry points that register YSDK user and Bugly listeners and read the pf and pfKey
 * strings, logging each call. Both listener setters need an Activity from ActivityManager. Without
 * one they log an error and return, so the listener is not registered and the caller is not told.
 * getPf and getPfKey have no such check and just relay YSDKImpl's values.
 */
package com.zalvovan.ysdk;

import android.app.Activity;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;

public class YSDK {
    private static final String TAG = YSDK.class.getSimpleName();

    public static void setYSDKUserListener(UserListener userListener) {
        String formatted = "Parameters\n"
                + "userListener : " + userListener;
        Log.APICalled("void YSDK.setYSDKUserListener()", formatted);
        Log.d(TAG, formatted);

        // Only checked for presence; the Activity is not passed on to YSDKImpl.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if(null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return;
        }

        // Reached only after an Activity exists; otherwise the listener is dropped.
        YSDKImpl.getInstance().setYSDKUserListener(userListener);
    }

    public static void setYSDKBuglyListener(BuglyListener buglyListener) {
        String formatted = "Parameters\n"
                + "buglyListener : " + buglyListener;
        Log.APICalled("void YSDK.setYSDKBuglyListener()", formatted);
        Log.d(TAG, formatted);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return;
        }

        // Skipped without an Activity, so no Bugly listener is set.
        YSDKImpl.getInstance().setYSDKBuglyListener(buglyListener);
    }

    /**
     * Works without an Activity; the key value is written to the logs.
     */
    public static String getPfKey() {
        Log.APICalled("String QQ.getPfKey()", null);

        String pfKey = YSDKImpl.getInstance().getPfKey();
        String formatted = "pfKey : " + pfKey;
        Log.d(TAG, formatted);
        Log.APIReturn("String QQ.getPfKey()", formatted);

        return pfKey;
    }

    public static String getPf() {
        Log.APICalled("String QQ.getPf()", null);

        String pf = YSDKImpl.getInstance().getPf();
        String formatted = "pf : " + pf;
        Log.d(TAG, formatted);
        Log.APIReturn("String QQ.getPf()", formatted);

        return pf;
    }
}
