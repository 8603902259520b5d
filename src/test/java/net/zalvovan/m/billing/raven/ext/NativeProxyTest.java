/*
 * Tests the billing bridge by calling NativeProxy's static entry points as the game would and
 * reading the JSON replies they send back for the Billing object. Before each test, the cashier is
 * cleared, a "tencent" store is created, and the messages from that creation are dropped.
 * Purchases go through the tencentIAP pay screen, and the installed YSDKApi.cashier decides the
 * pay result. Catalogue tests count how many lists MakerServer sends, to tell server fetches from
 * cache hits.
 */
package net.zalvovan.m.billing.raven.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.mherosgb.GameTest;

import net.zalvovan.m.billing.raven.impl.google.googleplay.Base64;
import net.zalvovan.m.billing.raven.plugins.tencent.tencentIAP;
import net.zalvovan.m.billing.raven.sku.CacheManager;
import net.zalvovan.m.billing.raven.sku.SkuEnvironment;
import net.zalvovan.m.billing.raven.sku.SkuManager;
import net.zalvovan.m.billing.raven.sku.SkuUpdateService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.MakerServer;

public class NativeProxyTest extends GameTest {
	private static final String GO = "Billing";
	/**
	 * Catalogue query passed unchanged to every skuList call.
	 */
	private static final String QUERY = "{\"storeCd\":\"tencent\",\"gameCode\":\"mff\",\"kindType\":\"D\",\"source\":\"zalvovan\"}";

	@Before
	public void createStore() {
		YSDKApi.cashier = null;
		// Creating the store sends its own reply; clearing the messages afterwards makes each
		// test's first reply index 0.
		NativeProxy.createIAP("tencent", false, GO, "OnCreate");
		UnityPlayer.messages.clear();
	}

	@After
	public void resetStandIns() {
		YSDKApi.cashier = null;
	}

	/**
	 * Parses whatever follows the first space of a sent message as JSON, so "X {\"code\":0}"
	 * yields {"code":0}; index counts from the start of sent().
	 */
	private JSONObject reply(int index) throws Exception {
		String message = sent().get(index);
		return new JSONObject(message.substring(message.indexOf(' ') + 1));
	}

	/**
	 * The server and items parts are Base64-encoded JSON; only channelCode varies, and
	 * transactionId 1001, productId crystal_60 and point 60 are what the receipt assertions check.
	 */
	private static String purchaseJson(String channelCode) {
		String server = "{\"resCode\":0,\"transactionId\":\"1001\",\"applicationId\":\"1450000001\",\"productId\":\"crystal_60\",\"amount\":6,\"point\":60}";
		String items = "{\"storeType\":\"tencent\",\"openId\":\"OPENID\",\"token\":\"TOKEN\",\"pf\":\"qq_m\",\"pfKey\":\"pfkey\",\"channelCode\":\"" + channelCode + "\"}";
		return "{\"platformId\":\"P1\",\"platformCode\":\"zalvovan\",\"server\":\"" + Base64.encode(server.getBytes())
				+ "\",\"items\":\"" + Base64.encode(items.getBytes()) + "\"}";
	}

	/** Purchases through the pay screen the store starts, as the device runs it. */
	private JSONObject buy(String channelCode) throws Exception {
		NativeProxy.purchase(activity, purchaseJson(channelCode), GO, "OnPurchase");
		// The store answers by starting its pay screen, which Robolectric does not run by itself,
		// so the test builds it from the captured Intent and waits for the asynchronous reply.
		Intent payScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(tencentIAP.class.getName(), payScreen.getComponent().getClassName());
		Robolectric.buildActivity(tencentIAP.class, payScreen).create();
		await(() -> !sent().isEmpty());
		return reply(0);
	}

	@Test
	public void versionStoreAndInitialize() throws Exception {
		// pluginTest adds no reply, so replies 0 to 5 match the six calls that follow: version,
		// unknown store (1), tencent (0), initialize with an application id (0), initialize with
		// an empty one (2), then remaining transactions.
		NativeProxy.pluginTest("hello");
		NativeProxy.getVersion(GO, "OnVersion");
		NativeProxy.createIAP("nostore", false, GO, "OnCreate");
		NativeProxy.createIAP("tencent", false, GO, "OnCreate");
		NativeProxy.initialize(activity, "1450000001", GO, "OnInit");
		NativeProxy.initialize(activity, "", GO, "OnInit");
		NativeProxy.getRemainTransactions(activity, GO, "OnRemain");
		assertEquals("4.0.2", reply(0).getString("version"));
		assertEquals(0, reply(0).getInt("code"));
		assertEquals(1, reply(1).getInt("code"));
		assertEquals(0, reply(2).getInt("code"));
		assertEquals(0, reply(3).getInt("code"));
		assertEquals(2, reply(4).getInt("code"));
		assertEquals(0, reply(5).getJSONArray("purchases").length());
	}

	@Test
	public void theUnpaidPayServiceCancelsThePurchase() throws Exception {
		// No cashier is installed here, and the reply is code 5 with no purchase.
		JSONObject reply = buy("qq");
		assertEquals(5, reply.getInt("code"));
		assertTrue(!reply.has("purchase"));
	}

	@Test
	public void aPaidPurchaseComesBackWithItsReceipt() throws Exception {
		YSDKApi.cashier = (zone, saveValue) -> {
			PayRet ret = new PayRet();
			ret.payState = 0;
			ret.realSaveNum = Integer.parseInt(saveValue);
			return ret;
		};
		JSONObject reply = buy("wx");
		assertEquals(0, reply.getInt("code"));
		JSONObject purchase = new JSONObject(reply.getString("purchase"));
		assertEquals(1001, purchase.getLong("transactionId"));
		assertEquals("tencent", purchase.getString("storeType"));
		assertEquals("crystal_60", purchase.getString("productId"));
		// The receipt is Base64 JSON whose realSaveNum echoes the saveValue the cashier got, which
		// equals the point of 60.
		assertEquals(60, new JSONObject(new String(Base64.decode(purchase.getString("receiptData")))).getInt("realSaveNum"));
	}

	@Test
	public void payFailuresMapToTheirResults() throws Exception {
		YSDKApi.cashier = (zone, saveValue) -> {
			PayRet ret = new PayRet();
			ret.payState = 2;
			return ret;
		};
		// payState 2 gives code 4 and payState 1 gives code 5.
		assertEquals(4, buy("qq").getInt("code"));

		// buy reads reply(0), so messages are cleared before each further purchase.
		UnityPlayer.messages.clear();
		YSDKApi.cashier = (zone, saveValue) -> {
			PayRet ret = new PayRet();
			ret.payState = 1;
			return ret;
		};
		assertEquals(5, buy("qq").getInt("code"));

		UnityPlayer.messages.clear();
		assertEquals(2, buy("line").getInt("code"));

		UnityPlayer.messages.clear();
		// A request with no server or items part gives code 2.
		NativeProxy.purchase(activity, "{\"platformId\":\"P1\"}", GO, "OnPurchase");
		assertEquals(2, reply(0).getInt("code"));
	}

	@Test
	public void consumeTwoPurchases() throws Exception {
		NativeProxy.consumeItems(activity, "[{\"transactionId\":\"1001\"},{\"transactionId\":1002,\"productId\":\"crystal_60\"}]", GO, "OnConsume");
		// A consume list that is not a JSON array sends no reply, so the two-item call yields the
		// only message.
		NativeProxy.consumeItems(activity, "not a list", GO, "OnConsume");
		assertEquals(1, sent().size());
		assertEquals(0, reply(0).getInt("code"));
	}

	private JSONObject skuList() throws Exception {
		// Reads the reply that follows the messages already present, so callers need not clear
		// them.
		int before = sent().size();
		NativeProxy.skuList(activity, QUERY, GO, "OnSku");
		await(() -> sent().size() > before);
		return reply(before);
	}

	@Test
	public void theCatalogueComesFromTheServerThenFromTheCache() throws Exception {
		NativeProxy.setSkuZone("dev");
		SkuManager.setSkuService(false);
		// A fresh nanoTime version makes the first call fetch from the server; the second call,
		// with the same version, is answered from the cache, and a new version fetches again.
		MakerServer.get().catalogueVersion = "v-" + System.nanoTime();
		int lists = MakerServer.get().skuListsSent.get();
		JSONArray rows = skuList().getJSONArray("skulist");
		assertEquals(2, rows.length());
		assertEquals("crystal_60", rows.getJSONObject(0).getString("PRODUCT_NO"));
		assertEquals("¥6", rows.getJSONObject(0).getString("DISP_AMOUNT"));
		assertEquals(2, rows.getJSONObject(1).getJSONArray("REWARD_ITEM").length());
		assertEquals(lists + 1, MakerServer.get().skuListsSent.get());

		assertEquals(2, skuList().getJSONArray("skulist").length());
		assertEquals(lists + 1, MakerServer.get().skuListsSent.get());

		MakerServer.get().catalogueVersion = "v-" + System.nanoTime();
		skuList();
		assertEquals(lists + 2, MakerServer.get().skuListsSent.get());
	}

	@Test
	public void anUnknownZoneWithoutAHostFails() throws Exception {
		Bundle settings = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		// With the host metadata removed and an unknown zone, the reply is code 1 with an empty
		// list.
		settings.remove("net.zalvovan.m.billing.raven.sku.host");
		NativeProxy.setSkuZone("nowhere");
		try {
			JSONObject reply = skuList();
			assertEquals(1, reply.getInt("code"));
			assertEquals(0, reply.getJSONArray("skulist").length());
		} finally {
			// The environment keeps the error for the process; the next test starts afresh.
			ReflectionHelpers.setStaticField(SkuEnvironment.class, "isError", false);
			NativeProxy.setSkuZone("dev");
		}
	}

	@Test
	public void theUpdateServiceRefreshesTheCache() {
		// The service is started directly with store and game; the test waits until the cached
		// version equals the new one, then expects both catalogue rows.
		String version = "v-" + System.nanoTime();
		MakerServer.get().catalogueVersion = version;
		Intent start = new Intent(activity, SkuUpdateService.class).putExtra("storeType", "tencent").putExtra("gameCode", "mff");
		Robolectric.buildService(SkuUpdateService.class, start).create().startCommand(0, 1);
		await(() -> version.equals(CacheManager.getVersion(activity, "tencent")));
		List<?> cached = CacheManager.loadSkuList(activity, "tencent");
		assertEquals(2, cached.size());
	}
}
