package com.zalvovan.mherosgb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Runs the main thread until the condition holds (10 seconds at most). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to Unity so far (to any object), as "Method message". */
    protected static List<String> sent() {
        List<String> sent = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String line : UnityPlayer.messages) {
                String inner = line.substring(line.indexOf(", ") + 2, line.length() - 1);
                int comma = inner.indexOf(", ");
                sent.add(inner.substring(0, comma) + " " + inner.substring(comma + 2));
            }
        }
        return sent;
    }
}
