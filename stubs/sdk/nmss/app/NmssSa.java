/*
 * Stand-in for the security SDK (nmss.app.NmssSa) that the security plugin wraps: no tamper or
 * cheat detection runs here. It keeps the server token it is run with, answers a certificate value
 * computed from a token, and records the touch points and pause state it is told of.
 */
package nmss.app;

import android.app.Activity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class NmssSa {
	private static final NmssSa instance = new NmssSa();

	private Activity activity;
	private String serverToken;
	private boolean paused;
	private final List<float[]> points = new ArrayList<float[]>();

	public static NmssSa getInstObj() {
		return instance;
	}

	public void init(Activity activity, Object callback) {
		this.activity = activity;
	}

	public void run(String serverToken) {
		this.serverToken = serverToken;
	}

	/** Hex SHA-256 of the token, the app's package and the token given to run. */
	public String getCertValue(String token) {
		try {
			String source = token + "|" + (activity == null ? "" : activity.getPackageName()) + "|" + serverToken;
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** No integrity check runs in this stand-in, so nothing is ever reported. */
	public void detectApkIntgError(boolean dsrp, boolean showDefaultAlert) {
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void GetPoint(float x, float y) {
		synchronized (points) {
			points.add(new float[] { x, y });
		}
	}

	public List<float[]> getPoints() {
		synchronized (points) {
			return new ArrayList<float[]>(points);
		}
	}
}
