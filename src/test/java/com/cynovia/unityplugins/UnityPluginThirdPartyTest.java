/*
 * Tests the accessory token list that UnityPluginThirdParty keeps for the comma-separated service
 * ids given to initAccessory, against the agent service on console, plus forwarding of new intents
 * to SingularUnityBridge. The list fills in asynchronously, so each check waits until
 * getAccessoryList holds the expected number of entries before parsing it.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.singular.unitybridge.SingularUnityBridge;
import com.zalvovan.mherosgb.GameTest;

import org.json.JSONArray;
import org.junit.Test;

public class UnityPluginThirdPartyTest extends GameTest {

	/**
	 * Counts entries by splitting on "AccessoryId": two entries give three pieces, so 3 − 1 = 2;
	 * an empty answer is never taken as a match.
	 */
	private JSONArray accessories(int count) throws Exception {
		await(() -> {
			String json = UnityPluginThirdParty.getAccessoryList();
			return !json.isEmpty() && json.split("AccessoryId").length - 1 == count;
		});
		return new JSONArray(UnityPluginThirdParty.getAccessoryList());
	}

	@Test
	public void accessoryTokensOfTheRequestedServices() throws Exception {
		// Entries follow the order of the ids, cp1 before cp2, and each accessory id is the
		// service id with an "ACC-" prefix.
		UnityPluginThirdParty.initAccessory("cp1,cp2");
		JSONArray list = accessories(2);
		assertEquals("cp1", list.getJSONObject(0).getString("CpServiceId"));
		assertEquals("ACC-cp1", list.getJSONObject(0).getString("AccessoryId"));
		assertFalse(list.getJSONObject(0).getString("Token").isEmpty());
		assertEquals("cp2", list.getJSONObject(1).getString("CpServiceId"));
	}

	@Test
	public void aDetachedAccessoryLeavesTheList() throws Exception {
		UnityPluginThirdParty.initAccessory("cp1,cp2");
		accessories(2);
		// Detaching cp1's accessory shrinks the list to the cp2 entry alone.
		console.agentService.detach("ACC-cp1");
		assertEquals("cp2", accessories(1).getJSONObject(0).getString("CpServiceId"));
	}

	@Test
	public void anExpiredTokenIsReplaced() throws Exception {
		UnityPluginThirdParty.initAccessory("cp1");
		String token = accessories(1).getJSONObject(0).getString("Token");
		// After expiry the old token must vanish from the list, while the entry keeps its
		// accessory id with a new token.
		console.agentService.expire("ACC-cp1");
		await(() -> !UnityPluginThirdParty.getAccessoryList().contains(token));
		assertEquals("ACC-cp1", accessories(1).getJSONObject(0).getString("AccessoryId"));
	}

	@Test
	public void destroyClosesTheManagerAndANewOneWorks() throws Exception {
		UnityPluginThirdParty.initAccessory("cp1");
		accessories(1);
		// Destroying the game unbinds exactly one service connection, and a later initAccessory
		// binds again and serves cp3.
		activity.finish();
		console.game.destroy();
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

		UnityPluginThirdParty.initAccessory("cp3");
		assertEquals("cp3", accessories(1).getJSONObject(0).getString("CpServiceId"));
	}

	@Test
	public void newIntentsReachSingular() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mff://com.zalvovan.mherosgb?r=shop"));
		console.deliver(intent);
		assertTrue(SingularUnityBridge.intents.contains(intent));
	}
}
