/*
 * Drives the UnityPluginZalvovanS bridge and its IAP companion through the session, the YSDK login
 * on channel 4, game logs, views, local notifications, app-event links and purchases. Each test
 * starts from freshProcess(), which clears the plugin's static session, YSDK's initialized flag
 * and the Unity messages and picks a new random account, then logs out. Replies arrive
 * asynchronously, so heard() polls the sent messages for the method name, and tests clear
 * UnityPlayer.messages between steps so an older reply cannot answer a newer question.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.Session;
import com.zalvovan.mherosgb.GameTest;
import com.zalvovan.mherosgb.PostingWebViewShadow;
import com.zalvovan.ysdk.YSDKImpl;

import net.zalvovan.m.billing.raven.plugins.tencent.tencentIAP;
import net.zalvovan.m.billing.raven.sku.SkuUpdateService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.MakerServer;

public class UnityPluginZalvovanSTest extends GameTest {

	/** Static state as a new process of the game has it (the QQ login on the device stays). */
	private void freshProcess() {
		// A null session makes the next setZone build a new Session, and a random account keeps
		// login records of earlier tests from matching.
		ReflectionHelpers.setStaticField(UnityPluginZalvovanS.class, "session", null);
		ReflectionHelpers.setField(YSDKImpl.getInstance(), "initialized", false);
		YSDKApi.account = "user-" + UUID.randomUUID();
		YSDKApi.forcedFlag = null;
		YSDKApi.cashier = null;
		UnityPlayer.messages.clear();
	}

	@Before
	public void newProcess() {
		freshProcess();
		// Logout happens here and not in freshProcess, so a test can restart mid-way and keep its
		// channel login.
		YSDKApi.logout();
	}

	@After
	public void noPaidCashier() {
		// Drops any paying cashier so a successful payment cannot carry into the next test.
		YSDKApi.cashier = null;
	}

	/** Waits for the message of that method and answers its text. */
	private String heard(String method) {
		await(() -> find(method) != null);
		return find(method);
	}

	/**
	 * Answers the text after the earliest "method " prefix, or null; the space keeps "OnPurchase"
	 * from matching "OnPurchaseFailed {...}".
	 */
	private static String find(String method) {
		for (String message : sent()) {
			if (message.startsWith(method + " ")) {
				return message.substring(method.length() + 1);
			}
		}
		return null;
	}

	/** setZone, after which the observer has heard the (missing) local login. */
	private void setZone() {
		UnityPluginZalvovanS.setZone("dev");
		idle();
		UnityPlayer.messages.clear();
	}

	/**
	 * Answers the player id carried by OnSignIn and leaves no message behind for the next step.
	 */
	private String startAndSignIn() {
		UnityPluginZalvovanS.setZone("dev");
		UnityPluginZalvovanS.signIn();
		String player = heard("OnSignIn");
		UnityPlayer.messages.clear();
		return player;
	}

	private void connectQQ() {
		// Connecting channel 4 must succeed with an empty reply before anything channel-specific
		// is checked.
		UnityPluginZalvovanS.connectToChannel(4);
		assertEquals("", heard("OnConnectToChannel"));
		UnityPlayer.messages.clear();
	}

	@Test
	public void setZoneCreatesTheSessionOnceAndSignInStartsTheSkuRefresher() {
		// Sign-in before any zone is set sends nothing at all.
		UnityPluginZalvovanS.signIn();
		settle();
		assertTrue(sent().isEmpty());

		UnityPluginZalvovanS.setLanguage("ko");
		UnityPluginZalvovanS.setZone("dev");
		idle();
		Session session = Session.getInstance();
		// A second setZone, even to another zone, keeps the same Session instance.
		UnityPluginZalvovanS.setZone("real");
		idle();
		assertSame(session, Session.getInstance());

		UnityPluginZalvovanS.signIn();
		String player = heard("OnSignIn");
		assertEquals(session.getPlayerID(), player);
		// Sign-in also starts SkuUpdateService with the store type and game code as extras.
		Intent refresher = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SkuUpdateService.class.getName(), refresher.getComponent().getClassName());
		assertEquals("tencent", refresher.getStringExtra("storeType"));
		assertEquals("mff", refresher.getStringExtra("gameCode"));
	}

	@Test
	public void channelsConnectProfileAndDisconnect() throws Exception {
		String player = startAndSignIn();
		UnityPluginZalvovanS.checkInstalled(5);
		assertEquals("", heard("OnCheckInstalled"));
		// Channel 1 is refused with result 196611 before channel 4 is connected.
		UnityPluginZalvovanS.connectToChannel(1);
		assertEquals(196611, new JSONObject(heard("OnConnectToChannelFailed")).getInt("result"));
		connectQQ();

		UserLoginRet record = new UserLoginRet();
		YSDKApi.getLoginRecord(record);
		// The channel id is the open_id of the YSDK login record, and the profile reply arrives
		// under OnRequestFacebookProfile.
		assertEquals(record.open_id, UnityPluginZalvovanS.getChannelId(4));
		UnityPluginZalvovanS.requestChannelProfile(4);
		JSONObject profile = new JSONObject(heard("OnRequestFacebookProfile"));
		assertEquals(player, profile.getString("playerID"));
		assertEquals(record.open_id, profile.getString("channelID"));
		assertTrue(profile.getString("name").startsWith("QQ user "));

		UnityPluginZalvovanS.disconnectFromChannel(4);
		assertEquals("", heard("OnDisconnectFromChannel"));
		// After disconnecting, the channel id reads as the empty string.
		assertEquals("", UnityPluginZalvovanS.getChannelId(4));
	}

	@Test
	public void anAccountOfAnotherPlayerIsLoadedOnRequest() throws Exception {
		String first = startAndSignIn();
		connectQQ();
		// After reset, sign-in makes a second player, and connecting channel 4, already linked to
		// the first, fails with result 327682 naming the channel and the first player.
		UnityPluginZalvovanS.resetSession();
		UnityPluginZalvovanS.signIn();
		assertNotEquals(first, heard("OnSignIn"));

		UnityPluginZalvovanS.connectToChannel(4);
		JSONObject failed = new JSONObject(heard("OnConnectToChannelFailed"));
		assertEquals(327682, failed.getInt("result"));
		assertEquals(4, failed.getInt("channel"));
		assertEquals(first, failed.getString("playerId"));

		// Choosing LoadChannelConnection switches the session to that first player.
		UnityPluginZalvovanS.selectChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());
		assertEquals(first, heard("OnSelectChannelConnectOption"));
		assertEquals(first, UnityPluginZalvovanS.getPlayerId());
	}

	@Test
	public void aRestartedGameSignsInToItsQQAccountByItself() throws Exception {
		startAndSignIn();
		connectQQ();
		// After the restart, sign-in alone brings OnChannelSignIn and a profile for the signed-in
		// player without connectToChannel.
		freshProcess();

		UnityPluginZalvovanS.setZone("dev");
		UnityPluginZalvovanS.signIn();
		String player = heard("OnSignIn");
		assertEquals("", heard("OnChannelSignIn"));
		assertEquals(player, new JSONObject(heard("OnRequestFacebookProfile")).getString("playerID"));
	}

	@Test
	public void tokensAndIds() {
		String player = startAndSignIn();
		connectQQ();
		UserLoginRet record = new UserLoginRet();
		YSDKApi.getLoginRecord(record);
		assertEquals(Session.getInstance().getGameToken(), UnityPluginZalvovanS.getGameToken());
		// The pay token is the second token entry, at index 1, of the login record.
		assertEquals(record.token.get(1).value, UnityPluginZalvovanS.getPayToken(4));
		assertEquals(YSDKApi.getPf(), UnityPluginZalvovanS.getPf());
		assertEquals(YSDKApi.getPfKey(), UnityPluginZalvovanS.getPfKey());
		assertEquals(YSDKApi.REGISTER_CHANNEL_ID, UnityPluginZalvovanS.getRegisterChannelId());
		assertEquals(player, UnityPluginZalvovanS.getPlayerId());
		assertEquals(java.util.Locale.getDefault().getCountry(), UnityPluginZalvovanS.getCountryCode());
	}

	@Test
	public void gameLogsAndCommonLogElements() throws Exception {
		String player = startAndSignIn();
		int before = MakerServer.get().logs.size();
		// Valid JSON is logged once to /log/game with nested values intact; "not json" sends
		// nothing, which settle() after the first arrival lets the count prove.
		UnityPluginZalvovanS.sendLog(1, 2, "seq", "{\"a\":1,\"b\":{\"c\":\"x\"}}");
		UnityPluginZalvovanS.sendLog(1, 2, "seq", "not json");
		await(() -> MakerServer.get().logs.size() > before);
		settle();
		assertEquals(before + 1, MakerServer.get().logs.size());
		Map<String, String> log = MakerServer.get().logs.get(before);
		assertEquals("/log/game", log.get("path"));
		assertEquals("x", new JSONObject(log.get("data")).getJSONObject("b").getString("c"));

		// Once the listener is set, each setLanguage pushes fresh elements, so "ja" arrives as
		// language JAPANESE.
		UnityPluginZalvovanS.setCommonLogEventListener();
		UnityPluginZalvovanS.getCommonLogElements();
		assertEquals(player, new JSONObject(heard("OnGetCommonLogElements")).getString("playerId"));
		UnityPlayer.messages.clear();
		UnityPluginZalvovanS.setLanguage("ja");
		assertEquals("JAPANESE", new JSONObject(heard("OnGetCommonLogElements")).getString("language"));
	}

	@Test
	public void viewsOpenForTheSignedInPlayer() {
		UnityPluginZalvovanS.setZone("dev");
		idle();
		// With the session reset, a view opens for no one and reports "0"; after sign-in each view
		// shows as a dialog, and CloseWebView hides it and reports "1".
		Session.getInstance().resetSession();
		UnityPluginZalvovanS.showNoticeView(1);
		assertEquals("0", heard("OnViewOpened"));
		UnityPlayer.messages.clear();

		UnityPluginZalvovanS.signIn();
		heard("OnSignIn");
		for (Runnable show : new Runnable[] { () -> UnityPluginZalvovanS.showPromotionView(2), () -> UnityPluginZalvovanS.showUIView(3),
				UnityPluginZalvovanS::showCouponView, UnityPluginZalvovanS::showCSView, UnityPluginZalvovanS::showGuideView,
				UnityPluginZalvovanS::showReviewView, () -> UnityPluginZalvovanS.showWebView("https://event.example/") }) {
			UnityPlayer.messages.clear();
			show.run();
			idle();
			Dialog view = ShadowDialog.getLatestDialog();
			assertTrue(view.isShowing());
			UnityPluginZalvovanS.CloseWebView();
			assertEquals("1", heard("OnViewOpened"));
			assertFalse(view.isShowing());
		}

		// The cafe view goes through UnityPluginWebViewActivity, carrying its param as the POST
		// body.
		UnityPluginZalvovanS.showCafe("https://cafe.example/board", "a=1", "Cafe");
		idle();
		Intent cafe = shadowOf(activity).getNextStartedActivity();
		UnityPluginWebViewActivity screen = Robolectric.buildActivity(UnityPluginWebViewActivity.class, cafe).setup().get();
		PostingWebViewShadow page = Shadow.extract(screen.findViewById(com.tencent.tmgp.mff.R.id.seed9_webview_webview));
		assertEquals("https://cafe.example/board", page.getLastLoadedUrl());
		assertEquals("a=1", new String(page.getLastPostData()));
	}

	@Test
	public void localNotificationsThroughTheBridge() {
		setZone();
		// The call answers the notification id 7; firing the alarm posts it, and tapping it sends
		// OnPushClicked with the link, then OnHandleOpenUrl for the same link.
		assertEquals(7, UnityPluginZalvovanS.setLocalNotification(5, "Come back", 7, true, "mff://com.zalvovan.mherosgb?r=event"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(7);
		console.deliver(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(List.of("OnPushClicked mff://com.zalvovan.mherosgb?r=event", "OnHandleOpenUrl {\"r\":\"event\"}"), sent());

		// Cancelling one id and then all leaves no alarm and no notification.
		UnityPluginZalvovanS.setLocalNotification(60, "Later", 8, false, "");
		UnityPluginZalvovanS.cancelLocalNotification(8);
		UnityPluginZalvovanS.cancelAllLocalNotifications();
		idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		UnityPluginZalvovanS.getUsePushNotification();
		// find() and not heard(), since the reply must already be there without waiting.
		assertEquals("0", find("OnGetUsePushNotification"));
	}

	@Test
	public void appEventLinksShareOrOpen() {
		setZone();
		// An invitemessage link opens a share chooser with the title and text, while a link with
		// mffdeeplink=1 reaches Unity with only its r parameter.
		console.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("mff://app.event.manager?invitemessage=hi&title=T")));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("T", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("hi", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		console.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("mff://app.event.manager?mffdeeplink=1&r=x")));
		assertEquals(List.of("OnHandleOpenUrl {\"r\":\"x\"}"), sent());
	}

	@Test
	public void anInvalidLocalLoginReachesTheObserver() {
		// With no stored login, setting the zone alone reports OnLoginLocalInvalid with an empty
		// argument.
		UnityPluginZalvovanS.setZone("dev");
		settle();
		assertEquals(List.of("OnLoginLocalInvalid "), sent());
	}

	private static String purchaseResponse() {
		// The desc field holds a second JSON document as an escaped string, carrying transaction
		// 2001.
		return "{\"desc\":\"{\\\"resCode\\\":0,\\\"transactionId\\\":\\\"2001\\\",\\\"applicationId\\\":\\\"1450000001\\\","
				+ "\\\"productId\\\":\\\"crystal_60\\\",\\\"amount\\\":6,\\\"point\\\":60}\"}";
	}

	private void purchaseThroughThePayScreen() {
		// Purchase starts the tencentIAP screen, and creating that screen runs the payment.
		UnityPluginZalvovanSIAP.Purchase("P1", purchaseResponse(), UnityPluginZalvovanS.getChannelId(4), "QQ");
		idle();
		Intent payScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(tencentIAP.class.getName(), payScreen.getComponent().getClassName());
		Robolectric.buildActivity(tencentIAP.class, payScreen).create();
	}

	@Test
	public void inAppPurchasesThroughTheBridge() throws Exception {
		UnityPluginZalvovanSIAP.InitIAP(false);
		startAndSignIn();
		connectQQ();
		UnityPluginZalvovanSIAP.GetRemainTransactions();
		assertEquals("", heard("OnGetRemainTransactions"));

		// With no cashier set, payment fails with error 5 for transaction 2001.
		purchaseThroughThePayScreen();
		JSONObject failed = new JSONObject(heard("OnPurchaseFailed"));
		assertEquals(2001, failed.getLong("transactionId"));
		assertEquals(5, failed.getInt("error"));

		UnityPlayer.messages.clear();
		// A cashier answering payState 0 makes the payment succeed, and Consume then echoes the
		// consumed id.
		YSDKApi.cashier = (zone, saveValue) -> {
			PayRet paid = new PayRet();
			paid.payState = 0;
			return paid;
		};
		purchaseThroughThePayScreen();
		JSONArray bought = new JSONArray(heard("OnPurchase"));
		assertEquals(2001, bought.getJSONObject(0).getLong("transactionId"));
		UnityPluginZalvovanSIAP.Consume("{\"transactionIds\":[\"2001\"]}", false);
		assertEquals("[{\"transactionId\":\"2001\"}]", heard("OnConsume"));

		UnityPlayer.messages.clear();
		// A forced flag of 3102 fails the purchase at once with that error.
		YSDKApi.forcedFlag = 3102;
		UnityPluginZalvovanSIAP.Purchase("P1", purchaseResponse(), "", "QQ");
		assertEquals("{\"error\":3102}", heard("OnPurchaseFailed"));
	}

	@Test
	public void weChatShareStaysOffInTheChinaBuild() {
		// In this build create() leaves wechatApi null, so both send calls answer false.
		assertTrue(UnityPluginZalvovanS.isBuildCN());
		UnityPluginWechatOpenApi.create();
		assertNull(ReflectionHelpers.getStaticField(UnityPluginWechatOpenApi.class, "wechatApi"));
		assertFalse(UnityPluginWechatOpenApi.sendMessage("hi"));
		assertFalse(UnityPluginWechatOpenApi.postTextOnTimeline("tag", "desc"));
	}
}
