/*
 * Drives FsManager against the agent service that the console binds, recording every listener
 * callback into three lists that the tests wait on and compare. start() creates a manager for
 * client id "cp1" and pumps the main looper until accessories or an error arrive. The tests then
 * cut or restore the ServiceConnection that Robolectric recorded, hold token requests in the agent
 * service, or close the manager. Each test checks which requests enqueue accepts and which
 * response codes execute returns.
 */
package com.samsung.android.sdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Looper;

import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshResponse;
import com.samsung.android.sdk.friends.fsh.FshResponseCode;
import com.samsung.android.sdk.friends.fsh.FshResponseToken;
import com.zalvovan.mherosgb.GameTest;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FsManagerTest extends GameTest {
    /**
     * Filled by the listener callbacks and polled by await. JUnit builds a new test object per
     * test, so each test starts with empty lists.
     */
    private final List<FshAccessory> accessories = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private final FsListener<FshAccessory> listener = new FsListener<FshAccessory>() {
        @Override
        public void onInitialized(List<FshAccessory> found) {
            accessories.addAll(found);
        }

        @Override
        public void onError(int error) {
            errors.add(error);
        }

        @Override
        public void onAccessoryStateChanged(FshAccessory accessory, int state) {
            states.add(state);
        }
    };

    /**
     * Waits on either list, so a start that ends in an error returns as well, instead of failing
     * after await's 10 second limit.
     */
    private FsManager start() {
        FsManager manager = FsManager.createInstance(activity, List.of("cp1"), listener);
        await(() -> !accessories.isEmpty() || !errors.isEmpty());
        return manager;
    }

    @Test
    public void noAgentServiceIsAnUnsupportedDevice() {
        // With no component or service mapped, the bind finds nothing, and the test expects the
        // manager to report this once as NOT_SUPPORTED_DEVICE.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(null, null);
        start();
        assertEquals(List.of(FsError.NOT_SUPPORTED_DEVICE), errors);
        assertTrue(FsManager.createInstance(activity, new ArrayList<>(), listener) == null);
    }

    @Test
    public void aRefusedInitLeavesABoundManagerHearingDetaches() {
        start();
        // This second createInstance, with an empty client list, is refused with null. The manager
        // from start() must keep working: detaching "ACC-cp1" in the agent service still reaches
        // its listener as DETACHED_ACCESSORY.
        assertTrue(FsManager.createInstance(activity, new ArrayList<>(), listener) == null);
        console.agentService.detach("ACC-cp1");
        await(() -> !states.isEmpty());
        assertEquals(List.of(FsState.DETACHED_ACCESSORY), states);
    }

    @Test
    public void aLostServiceTimesOut() {
        start();
        // The test treats the first connection Robolectric recorded as the manager's own.
        ServiceConnection connection = shadowOf(activity.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(null);
        // Two seconds of idled looper time after the disconnect bring no error yet. Two more bring
        // SERVICE_RECONNECT_TIMEOUT, which places the reconnect timeout past 2 seconds and within
        // about 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !errors.isEmpty());
        assertEquals(List.of(FsError.SERVICE_RECONNECT_TIMEOUT), errors);
    }

    @Test
    public void requestsTheLostServiceCouldNotTakeLeaveNoSlotBusy() {
        start();
        ServiceConnection connection = shadowOf(activity.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(null);
        FshAccessory accessory = accessories.get(0);
        final List<FshResponse> answers = new ArrayList<>();
        // While disconnected, each of the three request kinds is refused at enqueue. After
        // reconnecting, the same three must enqueue and all succeed, which would fail with BUSY if
        // a refused request had kept its slot.
        assertFalse(accessory.getToken().enqueue(answers::add));
        assertFalse(accessory.getRemainingTime().enqueue(answers::add));
        assertFalse(accessory.loadAllExtra().enqueue(answers::add));
        connection.onServiceConnected(null, console.agentService);
        assertTrue(accessory.getToken().enqueue(answers::add));
        assertTrue(accessory.getRemainingTime().enqueue(answers::add));
        assertTrue(accessory.loadAllExtra().enqueue(answers::add));
        await(() -> answers.size() == 3);
        for (FshResponse answer : answers) {
            assertTrue(answer.isSuccessful());
        }
    }

    @Test
    public void aSecondTokenRequestWhileOneWaitsIsBusy() {
        start();
        // With holdTokens set, the first token request is accepted and gets no answer yet, while a
        // second one is refused. The first answer to arrive is BUSY, and a synchronous execute is
        // BUSY too.
        console.agentService.holdTokens = true;
        final List<FshResponseToken> answers = new ArrayList<>();
        FshAccessory accessory = accessories.get(0);
        assertTrue(accessory.getToken().enqueue(answers::add));
        assertFalse(accessory.getToken().enqueue(answers::add));
        await(() -> !answers.isEmpty());
        assertEquals(FshResponseCode.BUSY, answers.get(0).getResponseCode());
        assertEquals(FshResponseCode.BUSY, accessory.getToken().execute().getResponseCode());
        console.agentService.holdTokens = false;
    }

    @Test
    public void aClosedManagerAnswersNothing() {
        FsManager manager = start();
        FshAccessory accessory = accessories.get(0);
        assertTrue(accessory.getToken().execute().isSuccessful());
        // After close, enqueue is refused and its callback never runs, even once pending work
        // settles, and execute reports CLOSED.
        manager.close();
        final List<FshResponseToken> answers = new ArrayList<>();
        assertFalse(accessory.getToken().enqueue(answers::add));
        settle();
        assertTrue(answers.isEmpty());
        assertEquals(FshResponseCode.CLOSED, accessory.getToken().execute().getResponseCode());
    }
}
