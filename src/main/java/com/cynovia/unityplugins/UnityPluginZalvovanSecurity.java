/*
 * Static bridge to the NmssSa singleton. create initializes it with an activity. initSecurity runs
 * it with a server token. Cert values can be fetched synchronously or on a background thread.
 * Pause, resume and touch-down events are forwarded to it. Loading the class registers it with
 * Common.addActivityHandler.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.view.MotionEvent;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class UnityPluginZalvovanSecurity
{
	public UnityPluginZalvovanSecurity()
	{
	}

	static
	{
		Log.Print("Created netmarbles security plugin.");
		Common.addActivityHandler(UnityPluginZalvovanSecurity.class);
	}
		
	public static void create(Activity activity)
	{
		NmssSa.getInstObj().init(activity, null);
	}

	public static void initSecurity(String a_strSvrToken, String a_strCrc, String a_strCrp)
	{
		NmssSa.getInstObj().run(a_strSvrToken);
	}

	public static String getCertValue(String a_strSvrToken)
	{
		return NmssSa.getInstObj().getCertValue(a_strSvrToken);
	}

	/**
	 * Each call starts a new thread. The value reaches Unity later via OnGetCertValueAsyn on
	 * "Plugin Callback Object", not as a return value, so that object must exist in the scene.
	 */
	public static void getCertValueAsyn(final String a_strSvrToken){
		Thread callbackThread = new Thread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetCertValueAsyn", NmssSa.getInstObj().getCertValue(a_strSvrToken));
			}
		});
		callbackThread.start();
	}

	public static void detectAppFalsification(boolean a_bDsrp, boolean a_bShowDefaulAlert)
	{
		NmssSa.getInstObj().detectApkIntgError(a_bDsrp, a_bShowDefaulAlert);
	}
	
	public static void onPause()
	{
		NmssSa l_Sa = NmssSa.getInstObj();

		// The lifecycle and touch forwards skip the call when getInstObj returns null.
		if (l_Sa != null) l_Sa.onPause();
	}

	public static void onResume()
	{
		NmssSa l_Sa = NmssSa.getInstObj();

		if (l_Sa != null) l_Sa.onResume();
	}
    
    public static void onTouchEvent(MotionEvent event)
    {
        // Only the first touch-down is forwarded. Move and up events are ignored, and getX/getY
        // are relative to the view that received the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            float l_fXpos = event.getX();
        	float l_fYpos = event.getY();

        	NmssSa l_Sa = NmssSa.getInstObj();

        	if (l_Sa != null) l_Sa.GetPoint(l_fXpos, l_fYpos);

        	Log.Print("[UnityPluginZalvovanSecurity] : onTouchEvent x : " + l_fXpos + ", y : " + l_fYpos);
        }
    }
}
