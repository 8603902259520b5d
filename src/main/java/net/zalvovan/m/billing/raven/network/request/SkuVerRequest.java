/*
 * Fetches a version value for a game code with one POST request and reports it through
 * OnSkuVerCallback. The caller builds the request, calls setParameters to fill the body, then
 * calls send. The network callback parses the JSON reply and forwards either the result code with
 * the LASTUPDATE value, or -999 with a null version.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnSkuVerCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuVerRequest {
	private OnSkuVerCallback	callback = null;
	private String url = "";
	/**
	 * Stays null until setParameters runs; send passes it to NetworkThread.start as it is.
	 */
	private Map<String, String> content = null;
	
	private int resCode = -1;
	private String version = "";
	
	public SkuVerRequest(String url, OnSkuVerCallback callback) {
		this.url = url;
		this.callback = callback;
	}
	
	public void setParameters(String gameCode) {
		content = new HashMap<String, String>();
		content.put("gameCode", gameCode);
	}
	
	/**
	 * Overwrites resCode with the reply's RESULTCODE and keeps LASTUPDATE only when that code is
	 * 0, so a true return always means resCode is 0; for example
	 * {"RESULTCODE":"0","LASTUPDATE":"v7"} sets version to "v7".
	 */
	protected boolean parseResult(String result) {
		 if (result == null) return false;
		 
		 try {
			JSONObject object = new JSONObject(result);
			resCode = Integer.parseInt(object.getString("RESULTCODE"));
			
			if (resCode == 0) {
				version = object.getString("LASTUPDATE");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean send(ThreadPoolExecutor executor) {
		// With no callback there is nobody to report to, so nothing is sent and false is returned.
		if (callback == null) return false;
		
		NetworkCallback networkCallback = new NetworkCallback() {
			
			@Override
			public void onReceive(int resCode, String result) {
				SkuVerRequest.this.resCode = resCode;
				
				// The transport code is checked first; a nonzero code, or a reply that fails
				// parsing, becomes -999 with a null version.
				if (resCode != 0 || false == parseResult(result)) {
					callback.onVersion(-999, null);
					return;
				}
				
				requestFinished();
			}
		};
		
		NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
		NetworkThread thread = new NetworkThread(environment, executor, networkCallback);
		thread.start(content);
		return true;
	}
	
	protected void requestFinished() {
		callback.onVersion(resCode, version);
	}
}
