/*
 * Bridge to the WeChat Open SDK for Unity. create builds and registers one shared IWXAPI from the
 * current Unity activity's application context, unless UnityPluginZalvovanS.isBuildCN() returns
 * true. Each send method checks that API, builds a WXMediaMessage and passes a SendMessageToWX.Req
 * to sendReq. A true result only means sendReq ran without throwing; sendReq's own return value is
 * ignored. postImageOnTimeline falls back to postTextOnTimeline when it gets no image.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class UnityPluginWechatOpenApi {

    /**
     * The same id is passed to both createWXAPI and registerApp.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Thumbnail height in pixels; the width is derived from the image's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Null until create succeeds. Every send method returns false while it is null.
	 */
	private static IWXAPI wechatApi;
	
	static {
		Log.Print("Created Wechat plugin.");
		Common.addActivityHandler(UnityPluginWechatOpenApi.class);
	}
	
    public static void create() 
    {	
    	// On this path wechatApi stays null, so every later send call returns false.
    	if(UnityPluginZalvovanS.isBuildCN()){
    		return;
    	}
    
		try{
			Activity activity = UnityPlayer.currentActivity;
			
	        Context applicationContext = activity.getApplicationContext();
	        
	        if(applicationContext != null){

		        // The third argument asks the SDK to check the app signature.
		        wechatApi = WXAPIFactory.createWXAPI(applicationContext, APP_ID, true);
		        
		        if(wechatApi != null){
		            wechatApi.registerApp(APP_ID);
		        }
		        
		        Log.Print("WXAPIFactory.createWXAPI : " + ((wechatApi != null) ? "wechatApi setup ok" : "wechatApi setup fail"));
	        }
	        else{
	        	Log.PrintError("** Unity Application Context doesn't exist. from Wechat api initialize");
	        }
	        
		} catch (Exception exception) {
		    // After a failure here wechatApi may still be null, and later sends return false.
		    exception.printStackTrace();
		}
    }
    
	public static boolean sendMessage(String message) {
		if (wechatApi == null) {
			Log.Print("fail, wechatApi is null");
			return false;
		}
		Log.Print("UnityPluginWechatOpenApi sendMessage called");

		try{
			WXTextObject textObject = new WXTextObject();
			textObject.text = message;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObject;
			msg.description = message;
			
			SendMessageToWX.Req request = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds, so two requests made in the
			// same millisecond share an id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = msg;
			// WXSceneSession sends to a chat. The two timeline methods use WXSceneTimeline
			// instead.
			request.scene = SendMessageToWX.Req.WXSceneSession;

			wechatApi.sendReq(request);
			
			return true;
		} catch (Exception exception) {
		    exception.printStackTrace();
			return false;
		}
	}
	
	public static boolean postImageOnTimeline(final String tag, final String desc, final String base64img) {
		if (wechatApi == null) {
			Log.Print("fail, wechatApi is null");
			return false;
		}
		Log.Print("UnityPluginWechatOpenApi postImageOnTimeline called");
		
		// A null or empty image turns the call into a text post with the same tag and desc.
		if(base64img == null || base64img.isEmpty())
		{
			return postTextOnTimeline(tag, desc);
		}

		try {
		    // Base64.decode throws IllegalArgumentException on malformed input; the catch below
		    // turns that into false.
		    byte[] byteArray = Base64.decode(base64img, Base64.DEFAULT);
			if(byteArray == null){
				Log.PrintError("failed to convert base64-encoded string");
				return false;
			}

        	Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			if(bmp == null){
				Log.PrintError("failed to decode image data");
				return false;
			}
			
            // The width keeps the aspect ratio at a height of 150. For example, a 300×200 image
            // gives 300/200×150 = 225; the cast truncates any fraction.
            int thumbWidth = (int)((float)bmp.getWidth() / (float)bmp.getHeight() * THUMB_SIZE);
			Log.Print("thumb size = " + thumbWidth + ", " + THUMB_SIZE);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, THUMB_SIZE, true);
        	
			// The full-size bitmap is the shared image; the scaled bitmap is used only as the
			// thumbnail.
			WXImageObject imageObject = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			msg.mediaTagName = desc;
			msg.title = tag;
			msg.description = desc;
			msg.thumbData = Common.bitmapToByteArray(thumbBmp, true); 
			
			SendMessageToWX.Req request = new SendMessageToWX.Req();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = msg;
			request.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			wechatApi.sendReq(request);
			return true;
		} catch (Exception exception) {
		    exception.printStackTrace();
			return false;
		}
	}

	public static boolean postTextOnTimeline(final String tag, final String desc) {
		if (wechatApi == null) {
			Log.Print("fail, wechatApi is null");
			return false;
		}
		Log.Print("UnityPluginWechatOpenApi postTextOnTimeline called");

		try{
			WXTextObject textObject = new WXTextObject();
			// A text timeline post uses desc as the body and tag as the title.
			textObject.text = desc;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObject;
			msg.title = tag;
			msg.description = desc;
			
			SendMessageToWX.Req request = new SendMessageToWX.Req();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = msg;
			request.scene = SendMessageToWX.Req.WXSceneTimeline;

			wechatApi.sendReq(request);
			
			return true;
		} catch (Exception exception) {
		    exception.printStackTrace();
			return false;
		}
	}
}
