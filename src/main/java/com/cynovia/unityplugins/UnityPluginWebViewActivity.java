/*
 * Full-screen activity that shows a page in a WebView. showWebView stores the URL, optional POST
 * body and title in static fields, then starts the activity. onCreate reads those fields, so they
 * must be set before launch. InitWebView finds views by resource name, enables JavaScript, and
 * wires up the back, close and progress views. LoadURL then issues a POST or a GET. The static
 * mWebView and selfActivity point at the newest instance.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.common.Log;
import com.tencent.tmgp.mff.R;

public class UnityPluginWebViewActivity extends Activity {
    /**
     * Shared by LoadURL, onKeyDown and the back-button listener. Null until InitWebView finds the
     * view and again after the owning instance is destroyed.
     */
    public static WebView mWebView;
    public static String sUrl = "";
    /**
     * Used as the Toast context in ShowToast; null after the owning instance is destroyed.
     */
    public static Activity selfActivity;
    public static String sParam = "";
    public static String sTitleName = "";
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log("onCreate");
    	try {
	        // Android requires window features to be requested before any content is set, so this
	        // call comes before setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        selfActivity = this;
	 
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.seed9_webview_activity);
	        // The inner catch keeps the activity open with its layout even if setup or loading
	        // fails.
	        try{
	        	InitWebView("Plugin Callback Object");
	        	// If no WebView was found, mWebView is not assigned here; a null mWebView makes
	        	// LoadURL throw, and the catch below logs it.
	        	LoadURL(sUrl, sParam);
	        }
	        catch(Exception e){
	        	Log(e.toString());
	        }
    	}
        catch(Exception e){
        	Log(e.toString());
        }
    }
    
    /**
     * The static fields are overwritten on every call, so a second call made before the first
     * activity's onCreate wins. Errors from startActivity are logged, not thrown.
     */
    public static void showWebView(Context context, String a_Url, String a_param, String a_TitleName)
    {
    	try {
	    	sUrl = a_Url;
	    	sParam = a_param;
	    	sTitleName = a_TitleName;
	    	Intent intent = new Intent(context, UnityPluginWebViewActivity.class);
	    	context.startActivity(intent);
    	}
	    catch(Exception e){
	    	Log(e.toString());
	    }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // A newer web view may already have taken the static fields.
        if (selfActivity == this) {
            selfActivity = null;
            mWebView = null;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log("onKeyDown : keycode=" + keyCode);
    	// Back first walks the WebView history and closes the activity only when no history is
    	// left. Returning true consumes the key. Other keys return false without calling
    	// super.onKeyDown.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(mWebView != null && mWebView.canGoBack()){
    			mWebView.goBack();
    		}
    		else{
        		finish();
    		}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Looks up an id by name at runtime; getIdentifier returns 0 when no such id exists.
     */
    int getResourceId(String pVariableName)
    {
        return getResources().getIdentifier(pVariableName, "id", getPackageName());
    }
    
    public void InitWebView(String a_callbackObject) {
        Log("WebView Init, package name = " + getPackageName());

        try{
	        View pView = findViewById(getResourceId("seed9_webview_webview"));
	        if(pView == null)
	        {
	        	Log("mWebView is null error");
	        }
	        else {
		        mWebView = (WebView)pView;
		        mWebView.setFocusable(true);
		        mWebView.setFocusableInTouchMode(true);
		        WebSettings set =	mWebView.getSettings();
		        set.setSupportZoom(false);
		        set.setJavaScriptEnabled(true);                        // 자바스크립트 허용
		        set.setPluginState(PluginState.ON);
		        
		        // If the layout lacks this button, the next call throws and the outer catch skips
		        // all remaining setup, including the client, the close button and the title.
		        final Button btnBack = (Button)(Button)findViewById(getResourceId("seed9_webview_backpressed"));
	        	btnBack.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mWebView.canGoBack()){
							mWebView.goBack();
						}
					}
				});
		        
		        final View prog = findViewById(getResourceId("seed9_webview_progressbar"));
		        // The WebViewClient is installed only when a progress bar exists. Without one,
		        // link handling is left to the default, and back-button visibility is never
		        // updated.
		        if(prog != null)
		        {
		        	mWebView.setWebViewClient(new WebViewClient() {
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				        	view.loadUrl(url);
				            return true;
				        }
				        
				        @Override
				        public void onPageStarted(WebView view, String url, Bitmap favicon) {
				            super.onPageStarted(view, url, favicon);
				            prog.setVisibility(View.VISIBLE);
				        }
				 
				        @Override
				        public void onPageFinished(WebView view, String url) {
				            super.onPageFinished(view, url);
				            prog.setVisibility(View.INVISIBLE);
				            
				            // After each page finishes, the back button shows only while there is
				            // history to go back to.
				            if(btnBack != null){
				            	if(mWebView.canGoBack()){
				            		btnBack.setVisibility(View.VISIBLE);
				            	}
				            	else{
				            		btnBack.setVisibility(View.GONE);
				            	}
				            }
				        }
				        
				        @Override
				        public void onReceivedError(WebView view, int errorCode, 
					              String description, String failingUrl) {
				            super.onReceivedError(view, errorCode, description, failingUrl);
				        }

				    });
		        }
	        }

	        Log("WebView setup complete");
	        
	        // The close-button and title lookups run even when the WebView itself was not found.
	        View close_btn = findViewById(getResourceId("seed9_webview_close"));
	        if(close_btn != null)
	        {
	        	((Button)close_btn).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Close();
					}
				});
	        }
	        
	        View title = findViewById(getResourceId("seed9_webview_title"));
	        if(title != null)
	        {
	        	((TextView)title).setText(sTitleName);
	        }
        }
    	catch (Exception e) {
	      e.printStackTrace();
	    }

        Log("WebView Init end");
    }
    
    void Close()
    {
		finish();
    }
    
    static void ShowToast(String message)
    {
        // Needs selfActivity to be non-null, meaning an instance exists and has not yet been
        // destroyed.
        Toast.makeText(selfActivity, "Loading failed : " + message , Toast.LENGTH_SHORT).show();
    }

    static void Log(String message)
    {
        Log.Print(message);
    }
    
	public void LoadURL(final String url, final String param)
	{
	    Log("LoadURL : url=" + url + ", param=" + param);
	        
	    // A non-empty param is sent as the POST body, encoded with the platform default charset. A
	    // null param throws here.
	    if(!param.isEmpty()){
	    	mWebView.postUrl(url, param.getBytes());
	    }
	    else{
	    	mWebView.loadUrl(url);
	    }
	}

}
