/*
 * The game's activity. onCreate points UnityPlayer at this activity, reads a launcher-shortcut
 * scene from the starting intent and creates the Unity plugins. Each later lifecycle callback, new
 * intent, activity result, permission result and touch is then passed to Common. That happens
 * after the platform's own handling, except for touches, which Common sees first.
 */
package com.zalvovan.mherosgb;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cynovia.common.Common;
import com.cynovia.unityplugins.UnityPluginCommon;
import com.cynovia.unityplugins.UnityPluginFirebase;
import com.cynovia.unityplugins.UnityPluginGooglePlus;
import com.cynovia.unityplugins.UnityPluginShortcut;
import com.cynovia.unityplugins.UnityPluginThirdParty;
import com.cynovia.unityplugins.UnityPluginWechatOpenApi;
import com.cynovia.unityplugins.UnityPluginZalvovanS;
import com.cynovia.unityplugins.UnityPluginZalvovanSecurity;
import com.unity3d.player.UnityPlayer;

/**
 * The game activity. It creates the plugins before the first onResume and hands its lifecycle,
 * intents, results and touches to them through Common.
 */
public class SRNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the plugins are created, so that anything read through
        // UnityPlayer.currentActivity during their creation already sees this activity.
        UnityPlayer.currentActivity = this;
        // Only the starting intent is checked here; intents that arrive later go through
        // onNewIntent.
        takeShortcutScene(getIntent());

        UnityPluginCommon.create();
        // API level 25 is where the platform's launcher shortcut API starts, so the shortcut
        // plugin is created only from there on, while takeShortcutScene still runs on every level.
        if (Build.VERSION.SDK_INT >= 25) {
            UnityPluginShortcut.create();
        }
        UnityPluginZalvovanSecurity.create(this);
        UnityPluginGooglePlus.create();
        UnityPluginFirebase.create();
        UnityPluginZalvovanS.create();
        UnityPluginWechatOpenApi.create();
        UnityPluginThirdParty.create();
    }

    /** A launcher shortcut names the scene to open in its "shortcutScene" extra. */
    private static void takeShortcutScene(Intent intent) {
        // A null intent or a missing extra leaves the scene type unchanged.
        String scene = intent == null ? null : intent.getStringExtra("shortcutScene");
        if (scene != null) {
            UnityPluginShortcut.SetItemType(scene);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, getIntent returns the new intent instead of the one the activity started
        // with.
        setIntent(intent);
        takeShortcutScene(intent);
        Common.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Common.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Common.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Common.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Common.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Common.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to Common alone.
        Common.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Common sees every touch before the views do. The return value is still the platform's,
        // so Common cannot consume the event.
        Common.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
