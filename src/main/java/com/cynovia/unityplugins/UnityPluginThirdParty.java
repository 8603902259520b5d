/*
 * Static Android lifecycle hooks plus accessory helpers for Unity. Loading the class registers it
 * with Common.addActivityHandler. Most hooks are empty. onDestroy releases the shared
 * AccessoryManager, and onNewIntent forwards intents to the Singular bridge. initAccessory and
 * getAccessoryList wrap AccessoryManager calls; they log exceptions instead of throwing them to
 * the caller.
 */
package com.cynovia.unityplugins;

import android.content.Intent;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.cynovia.samsung.AccessoryManager;
import com.singular.unitybridge.SingularUnityBridge;
import com.unity3d.player.UnityPlayer;

public class UnityPluginThirdParty
{
    /**
     * A single instance created at class load. initAccessory, getAccessoryList and onDestroy all
     * share it.
     */
    static AccessoryManager  accessoryManager = new AccessoryManager();

    public UnityPluginThirdParty()
    {
    }

    static public void create()
    {
    }

    static public void onStart()
    {
    }

    static public void onDestroy()
    {
        accessoryManager.Destroy();
    }
    
    static public void onResume()
    {
    }
    
    static public void onPause()
    {
    }
    
    /**
     * Runs once, the first time the class is loaded, before any static method on it runs.
     */
    static
    {
        Log.Print("Created ThirdParty plugin.");
        Common.addActivityHandler(UnityPluginThirdParty.class);
    }

    static public void onNewIntent(Intent intent)
    {
        SingularUnityBridge.onNewIntent(intent);
    }

    static public void fbLogEvent(String str)
    {

    }

    static public void fbPurchaseEvent(float f, String str1)
    {

    }

    static public void initAccessory(String cpServiceIds)
    {
        try {
            // Any failure is only logged, so the Unity caller gets no signal that initialization
            // failed.
            accessoryManager.Initialize(UnityPlayer.currentActivity, cpServiceIds);
        }
        catch(Exception e)
        {
            Log.PrintStackTrace(e);
        }
    }

    static public String getAccessoryList()
    {
        try
        {
            String strSerializedJson = accessoryManager.GetJson();
            Log.Print("[AccessoryManager] GetJson:"+strSerializedJson);
            return strSerializedJson;
        }
        catch(Exception e)
        {
            Log.PrintStackTrace(e);
        }
        // Reached only when GetJson throws, so a failure comes back as an empty string, not null.
        return "";
    }
}
