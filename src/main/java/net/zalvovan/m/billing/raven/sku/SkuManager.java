/*
 * Every outcome, success or failure, reaches the listener through answer, which posts it to the
 * main looper, so listeners run on the main thread whatever thread found the result. The version
 * request and the list download share one single-thread executor, so their network work runs one
 * job at a time in submission order. The skuService flag is static and shared by every SkuManager
 * in the process.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnSkuVerCallback;
import net.zalvovan.m.billing.raven.network.data.SkuData;
import net.zalvovan.m.billing.raven.network.request.SkuVerRequest;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store catalogue from the SKU server, cached per store by CacheManager. A query
 * ({"storeCd","gameCode","kindType","source"}) asks the catalogue's version first and downloads the
 * list only when the cache holds another version. While the update service keeps the cache fresh,
 * the game's own queries are answered from it directly.
 */
public class SkuManager {
	private static final String TAG = "SkuManager";
	/**
	 * Stays false until setSkuService(true); only then may querySkuList skip the network for a
	 * non-service query.
	 */
	private static boolean skuService = false;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * One worker and an unbounded queue: requests wait rather than being rejected, and a query's
	 * version check finishes before its own download starts.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public SkuManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Set by the update service once it has refreshed the cache. */
	public static void setSkuService(boolean refreshed) {
		skuService = refreshed;
	}

	private void answer(final OnSkuListener listener, final IAPResult.IAPResponse response, final List<IAPSku> list) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onSkuList(new IAPResult(response), list);
			}
		});
	}

	public void querySkuList(boolean fromService, String queryJson, final OnSkuListener listener) {
		final JSONObject query;
		try {
			// Null or malformed text throws here and ends in PARAMETER_INVALIDATE, as does a query
			// without storeCd.
			query = new JSONObject(queryJson);
		} catch (Exception e) {
			answer(listener, IAPResult.IAPResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		final String store = query.optString("storeCd");
		if (store.isEmpty()) {
			answer(listener, IAPResult.IAPResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		final SkuEnvironment environment = new SkuEnvironment(context);
		if (environment.isError()) {
			answer(listener, IAPResult.IAPResponse.INITIALIZE_FAIL, null);
			return;
		}
		// The shortcut needs all three conditions: a game query (fromService false), the service
		// flag set, and a cached list for this store.
		if (!fromService && skuService && CacheManager.isSkuList(context, store)) {
			answer(listener, IAPResult.IAPResponse.RESPONSE_OK, CacheManager.loadSkuList(context, store));
			return;
		}
		SkuVerRequest request = new SkuVerRequest(environment.getVersionUrl(), new OnSkuVerCallback() {
			@Override
			public void onVersion(int resCode, String version) {
				if (resCode != 0) {
					answer(listener, IAPResult.IAPResponse.MARKET_ERROR, null);
				} else if (version.equals(CacheManager.getVersion(context, store)) && CacheManager.isSkuList(context, store)) {
					IAP.logIAP(TAG, "catalogue " + version + " from the cache");
					answer(listener, IAPResult.IAPResponse.RESPONSE_OK, CacheManager.loadSkuList(context, store));
				} else {
					download(environment, query, store, version, listener);
				}
			}
		});
		// Only gameCode goes to the version request; the download sends all four query fields,
		// empty ones as "".
		request.setParameters(query.optString("gameCode"));
		request.send(executor);
	}

	/**
	 * The list answer is {"RESULTCODE":"0","LIST":[rows]}; every row must read as SkuData and the
	 * rows must number TOTALROWS.
	 */
	private void download(SkuEnvironment environment, JSONObject query, final String store, final String version,
			final OnSkuListener listener) {
		Map<String, String> form = new HashMap<String, String>();
		for (String key : new String[] { "storeCd", "gameCode", "kindType", "source" }) {
			form.put(key, query.optString(key));
		}
		new NetworkThread(new NetworkEnvironment(environment.getSkuListUrl(), "POST"), executor, new NetworkCallback() {
			@Override
			public void onReceive(int resCode, String result) {
				try {
					if (resCode != 0) {
						// A failed HTTP call becomes a JSONException so that it shares the single
						// failure path below.
						throw new JSONException("HTTP " + resCode);
					}
					JSONObject answer = new JSONObject(result);
					if (!"0".equals(answer.getString("RESULTCODE"))) {
						throw new JSONException("RESULTCODE " + answer.getString("RESULTCODE"));
					}
					JSONArray rows = answer.getJSONArray("LIST");
					for (int i = 0; i < rows.length(); i++) {
						// With TOTALROWS 3, three rows pass and two fail; an empty LIST skips the
						// check and is cached as an empty catalogue.
						if (new SkuData(rows.getJSONObject(i)).getTotRow() != rows.length()) {
							throw new JSONException("incomplete list");
						}
					}
					// The cache is written before anything is answered, and the list is read back
					// from it, so the listener gets what later cache hits will return; a null
					// read-back is reported as MARKET_ERROR.
					CacheManager.saveSkuList(context, store, version, rows.toString());
					List<IAPSku> list = CacheManager.loadSkuList(context, store);
					answer(listener, list == null ? IAPResult.IAPResponse.MARKET_ERROR : IAPResult.IAPResponse.RESPONSE_OK, list);
				} catch (JSONException e) {
					IAP.logIAP(TAG, "sku list failed : " + e.getMessage());
					answer(listener, IAPResult.IAPResponse.MARKET_ERROR, null);
				}
			}
		}).start(form);
	}
}
