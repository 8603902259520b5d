package com.zalvovan.mherosgb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the console does (the same device settings and SRNativeActivity), and reads
 * what Unity hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected UnityConsole console;
	protected SRNativeActivity activity;

	@Before
	public void startGame() {
		UnityPlayer.messages.clear();
		console = new UnityConsole();
		console.start();
		activity = console.game.get();
	}

	/** Runs posted work and waits briefly for background threads. */
	protected void settle() {
		console.settle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages sent to Unity so far, as "Method message". */
	protected static List<String> sent() {
		List<String> sent = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String line : UnityPlayer.messages) {
				String inner = line.substring("UnitySendMessage(Plugin Callback Object, ".length(), line.length() - 1);
				int comma = inner.indexOf(", ");
				sent.add(inner.substring(0, comma) + " " + inner.substring(comma + 2));
			}
		}
		return sent;
	}
}
