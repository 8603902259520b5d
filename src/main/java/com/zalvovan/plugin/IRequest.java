package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * A plugin that hears the session's state (created, signed) and the activity's lifecycle.
 */
public interface IRequest {
    void onCreatedSession();

    void onInitializedSession();

    void onUpdatedSession(int state);

    void onSignedSession();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
