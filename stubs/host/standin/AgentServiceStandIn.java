/*
 * Stand-in for the Samsung Mate agent service of a Samsung device (the device's own service, which
 * Robolectric has not): for each cp service id the app asks about (a blank one has none) it
 * reports one attached accessory, issues tokens that expire in an hour, keeps extra key-value data
 * per accessory, and tells the app's callback of answers, detaches and expiries. The console and
 * the tests register it with Robolectric for the bind. Tests may hold token answers back.
 */
package standin;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.sdk.friends.FsState;
import com.samsung.android.sdk.friends.fsh.FshResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgentServiceStandIn extends IAgentService.Stub {
	private static final long TOKEN_LIFETIME = 60 * 60 * 1000L;

	private final List<IAgentServiceCallback> callbacks = new ArrayList<IAgentServiceCallback>();
	private final Map<String, String> cpServiceOf = new HashMap<String, String>();
	private final Map<String, Long> expiryOf = new HashMap<String, Long>();
	private final Map<String, Map<String, String>> extrasOf = new HashMap<String, Map<String, String>>();
	private final ExecutorService answers = Executors.newSingleThreadExecutor();
	/** While set, asynchronous token requests get no answer. */
	public volatile boolean holdTokens;

	public static String accessoryOf(String cpServiceId) {
		return "ACC-" + cpServiceId;
	}

	@Override
	public synchronized void registerCallback(String packageName, IAgentServiceCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public synchronized void unregisterCallback(IAgentServiceCallback callback) {
		callbacks.remove(callback);
	}

	/** Tells the apps that the accessory was taken off. */
	public void detach(String accessoryId) {
		tellState(accessoryId, FsState.DETACHED_ACCESSORY);
	}

	/** Tells the apps that the accessory's token expired. */
	public void expire(String accessoryId) {
		tellState(accessoryId, FsState.EXPIRED_ACCESSORY);
	}

	private void tellState(String accessoryId, int event) {
		Bundle state = new Bundle();
		state.putInt("paramInt0", event);
		state.putString("cpSvcId", cpServiceOf.get(accessoryId));
		state.putString("resourceId", accessoryId);
		tell(0x820101, state);
	}

	private void tell(final int action, final Bundle answer) {
		final List<IAgentServiceCallback> listening;
		synchronized (this) {
			listening = new ArrayList<IAgentServiceCallback>(callbacks);
		}
		answers.execute(new Runnable() {
			@Override
			public void run() {
				for (IAgentServiceCallback callback : listening) {
					try {
						callback.executeAction(action, answer);
					} catch (RemoteException e) {
						// the app is gone
					}
				}
			}
		});
	}

	@Override
	public synchronized Bundle executeAction(int action, Bundle param) {
		Bundle result = new Bundle();
		String accessoryId = param.getString("resourceId");
		if (action == ACTION_ACCESSORIES) {
			List<String> cpServiceIds = new ArrayList<String>();
			List<String> ids = new ArrayList<String>();
			for (String cpServiceId : param.getStringArray("cpSvcIds")) {
				if (cpServiceId != null && !cpServiceId.trim().isEmpty()) {
					cpServiceIds.add(cpServiceId);
					ids.add(accessoryOf(cpServiceId));
					cpServiceOf.put(accessoryOf(cpServiceId), cpServiceId);
				}
			}
			boolean[] attached = new boolean[ids.size()];
			java.util.Arrays.fill(attached, true);
			result.putStringArray("accessoryIds", ids.toArray(new String[0]));
			result.putStringArray("cpSvcIds", cpServiceIds.toArray(new String[0]));
			result.putBooleanArray("attached", attached);
			return result;
		}
		Bundle answer = new Bundle();
		answer.putString("resourceId", accessoryId);
		answer.putInt("responseCode", cpServiceOf.containsKey(accessoryId) ? FshResponseCode.SUCCESS : FshResponseCode.FAILURE);
		int callbackAction;
		if (action == ACTION_TOKEN) {
			long expiry = System.currentTimeMillis() + TOKEN_LIFETIME;
			expiryOf.put(accessoryId, expiry);
			answer.putString("resourceToken", UUID.randomUUID().toString());
			answer.putLong("timeMilliSec", expiry);
			callbackAction = 0x820102;
		} else if (action == ACTION_REMAINING_TIME) {
			Long expiry = expiryOf.get(accessoryId);
			answer.putLong("timeMilliSec", expiry == null ? 0 : Math.max(0, expiry - System.currentTimeMillis()));
			callbackAction = 0x820103;
		} else if (action == ACTION_EXTRA) {
			extra(accessoryId, param, answer);
			callbackAction = 0x820104;
		} else {
			result.putBoolean("resultBoolean", false);
			return result;
		}
		if (param.getBoolean("sync")) {
			return answer;
		}
		if (!(action == ACTION_TOKEN && holdTokens)) {
			tell(callbackAction, answer);
		}
		result.putBoolean("resultBoolean", true);
		return result;
	}

	/** Types: 0 load one, 1 load list, 2 load all, 3 save one, 4 save list, 5 remove one, 6 remove list, 7 clear. */
	private void extra(String accessoryId, Bundle param, Bundle answer) {
		Map<String, String> extras = extrasOf.get(accessoryId);
		if (extras == null) {
			extras = new LinkedHashMap<String, String>();
			extrasOf.put(accessoryId, extras);
		}
		int type = param.getInt("subAction");
		String[] keys = param.getStringArray("arrayKey");
		String[] values = param.getStringArray("arrayValue");
		List<String> outKeys = new ArrayList<String>();
		List<String> outValues = new ArrayList<String>();
		if (type == 3 || type == 4) {
			for (int i = 0; i < keys.length && i < values.length; i++) {
				extras.put(keys[i], values[i]);
			}
		} else if (type == 5 || type == 6) {
			for (String key : keys) {
				extras.remove(key);
			}
		} else if (type == 7) {
			extras.clear();
		}
		if (type <= 2) {
			for (Map.Entry<String, String> extra : extras.entrySet()) {
				if (type == 2 || java.util.Arrays.asList(keys).contains(extra.getKey())) {
					outKeys.add(extra.getKey());
					outValues.add(extra.getValue());
				}
			}
		}
		answer.putInt("subAction", type);
		answer.putStringArray("arrayKey", outKeys.toArray(new String[0]));
		answer.putStringArray("arrayValue", outValues.toArray(new String[0]));
	}
}
