/*
 * Exercises Session sign-in and channel linking against the local server for zone "dev", with the
 * account, forced flag and installed platforms set directly on YSDKApi's static fields. Each test
 * gets a fresh random account with QQ and WX installed, then a new session. The signIn, connect
 * and select helpers each register a listener and pump the main looper until its result arrives.
 * Tests combine them with resetSession, account swaps and new sessions to reach the conflict
 * cases, where connect returns a code plus ChannelConnectOption entries that are passed back to
 * select.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.mherosgb.GameTest;
import com.zalvovan.ysdk.QQ;
import com.zalvovan.ysdk.WeChat;
import com.zalvovan.ysdk.YSDK;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class SessionTest extends GameTest {
    /**
     * Channel name the session uses for the QQ channel. The WeChat one is written inline as
     * "msdkWeChat".
     */
    private static final String QQ_NAME = "msdkQQ";
    private Session session;

    @Before
    public void createSession() {
        // A random account per test gives a new open id, so no test meets a link that another test
        // left on the server.
        YSDKApi.account = "user-" + UUID.randomUUID();
        YSDKApi.forcedFlag = null;
        // installed is static and addAll only adds, so this restores QQ after connectFailures
        // removes it.
        YSDKApi.installed.addAll(EnumSet.of(ePlatform.QQ, ePlatform.WX));
        Configuration.setZone("dev");
        Session.createSession(activity);
        session = Session.getInstance();
        // Runs what createSession posted to the main looper before the test body starts.
        idle();
    }

    private Result signIn() {
        // The one-element array lets the anonymous listener hand its result back. await polls it
        // while idling the main looper, for at most 10 seconds.
        final Result[] answer = new Result[1];
        session.signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result result) {
                answer[0] = result;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private Result connect(String channel, final List<Session.ChannelConnectOption> options) {
        final Result[] answer = new Result[1];
        session.connectToChannel(channel, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> offered) {
                // Offers are appended to the caller's list, so a list reused over several connects
                // gathers every offer. An empty list afterwards means that none were made.
                options.addAll(offered);
                answer[0] = result;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private Result select(Session.ChannelConnectOption option) {
        final Result[] answer = new Result[1];
        session.selectChannelConnectOption(option, new Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(Result result) {
                answer[0] = result;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Open id of the account the SDK currently holds. Channel ids and profile fields are compared
     * with it.
     */
    private static String openId() {
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        return record.open_id;
    }

    @Test
    public void signInGivesThePlayerOfThisDevice() {
        assertTrue(signIn().isSuccess());
        String player = session.getPlayerID();
        assertNotNull(player);
        assertNotNull(session.getGameToken());
        assertEquals(java.util.Locale.getDefault().getCountry(), session.getCountryCode());
        String token = session.getGameToken();
        // Signing in again on the same device keeps the player id but must issue a new game token.
        // The country code follows the default locale.
        assertTrue(signIn().isSuccess());
        assertEquals(player, session.getPlayerID());
        assertNotEquals(token, session.getGameToken());
    }

    @Test
    public void connectingQQLinksTheAccountToThePlayer() {
        signIn();
        List<Session.ChannelConnectOption> options = new ArrayList<>();
        assertTrue(connect(QQ_NAME, options).isSuccess());
        assertEquals(openId(), session.getChannelID(QQ_NAME));
        // Connecting an account that is already linked to this player succeeds again and offers
        // nothing.
        assertTrue(connect(QQ_NAME, options).isSuccess());
        assertTrue(options.isEmpty());
    }

    @Test
    public void anAccountLinkedToAnotherPlayerOffersToLoadIt() {
        signIn();
        String first = session.getPlayerID();
        connect(QQ_NAME, new ArrayList<>());
        // resetSession drops the player, so the next sign-in makes a new one. The QQ account stays
        // linked to the first player on the server.
        session.resetSession();
        assertNull(session.getPlayerID());
        signIn();
        assertNotEquals(first, session.getPlayerID());

        List<Session.ChannelConnectOption> options = new ArrayList<>();
        // The conflict offers exactly two options, in this order: load the first player (carrying
        // its player id and the channel name), then cancel.
        assertEquals(ChannelManager.LINKED_TO_ANOTHER_PLAYER, connect(QQ_NAME, options).getCode());
        assertEquals(2, options.size());
        assertEquals(Session.ChannelConnectOptionType.LoadChannelConnection, options.get(0).getType());
        assertEquals(first, options.get(0).getPlayerID());
        assertEquals(QQ_NAME, options.get(0).getChannelID());
        assertEquals(Session.ChannelConnectOptionType.Cancel, options.get(1).getType());

        // Loading switches the session to the first player with the link restored, so a repeated
        // connect then succeeds plainly.
        assertTrue(select(options.get(0)).isSuccess());
        assertEquals(first, session.getPlayerID());
        assertEquals(java.util.Locale.getDefault().getCountry(), session.getCountryCode());
        assertEquals(openId(), session.getChannelID(QQ_NAME));
        assertTrue(connect(QQ_NAME, new ArrayList<>()).isSuccess());
    }

    @Test
    public void cancelKeepsThePlayerAndForgetsTheAccount() {
        signIn();
        connect(QQ_NAME, new ArrayList<>());
        session.resetSession();
        signIn();
        String second = session.getPlayerID();
        List<Session.ChannelConnectOption> options = new ArrayList<>();
        connect(QQ_NAME, options);
        // Index 1 is Cancel, by the order checked in the test above. It keeps the second player
        // and leaves QQ with no channel id.
        assertTrue(select(options.get(1)).isSuccess());
        assertEquals(second, session.getPlayerID());
        assertNull(session.getChannelID(QQ_NAME));
    }

    @Test
    public void aPlayerWithAnotherAccountOffersANewPlayer() {
        signIn();
        String first = session.getPlayerID();
        connect(QQ_NAME, new ArrayList<>());
        // A new account gives a different open id while this player is still linked to the old
        // one.
        YSDKApi.account = "another-" + UUID.randomUUID();

        List<Session.ChannelConnectOption> options = new ArrayList<>();
        assertEquals(ChannelManager.PLAYER_HAS_ANOTHER_ACCOUNT, connect(QQ_NAME, options).getCode());
        assertEquals(Session.ChannelConnectOptionType.CreateChannelConnection, options.get(0).getType());
        // Creating a connection moves to a new player linked to the new open id.
        assertTrue(select(options.get(0)).isSuccess());
        assertNotEquals(first, session.getPlayerID());
        assertEquals(openId(), session.getChannelID(QQ_NAME));
        assertTrue(connect(QQ_NAME, new ArrayList<>()).isSuccess());
    }

    @Test
    public void disconnectForgetsTheAccount() {
        signIn();
        connect(QQ_NAME, new ArrayList<>());
        final Result[] answer = new Result[1];
        // Disconnecting clears the channel id and also logs the SDK out, so the login record reads
        // FLAG_NO_LOGIN.
        session.disconnectFromChannel(QQ_NAME, result -> answer[0] = result);
        await(() -> answer[0] != null);
        assertTrue(answer[0].isSuccess());
        assertNull(session.getChannelID(QQ_NAME));
        assertEquals(YSDKApi.FLAG_NO_LOGIN, YSDKApi.getLoginRecord(new UserLoginRet()));
    }

    @Test
    public void aNewSessionSignsInToTheLastConnectedChannelByItself() {
        signIn();
        connect(QQ_NAME, new ArrayList<>());
        // The WeChat connect leaves QQ with no channel id, which the assertion below confirms.
        connect("msdkWeChat", new ArrayList<>());
        assertNull(session.getChannelID(QQ_NAME));
        // A new session, once signed in, signs in to WeChat by itself and reports code 0 with the
        // channel name through the channel sign-in listener.
        Session.createSession(activity);
        session = Session.getInstance();
        final List<String> heard = new ArrayList<>();
        session.setChannelSignInListener((result, channel) -> heard.add(result.getCode() + " " + channel));
        signIn();
        await(() -> !heard.isEmpty());
        assertEquals(List.of("0 msdkWeChat"), heard);
    }

    @Test
    public void qqProfileAndTokens() {
        signIn();
        connect(QQ_NAME, new ArrayList<>());
        final QQ.QQProfile[] profile = new QQ.QQProfile[1];
        QQ.requestMyProfile((result, received) -> profile[0] = received);
        await(() -> profile[0] != null);
        assertEquals(session.getPlayerID(), profile[0].getPlayerID());
        assertEquals(openId(), profile[0].getQQID());
        // Expected nickname: "QQ user" plus the first six characters of the open id.
        assertEquals("QQ user " + openId().substring(0, 6), profile[0].getNickname());

        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        // The pay token is the record's second token for QQ, but its first for WeChat, as the
        // WeChat test below shows.
        assertEquals(record.token.get(1).value, QQ.getPayToken());
        assertEquals(YSDKApi.getPf(), YSDK.getPf());
        assertEquals(YSDKApi.getPfKey(), YSDK.getPfKey());
    }

    @Test
    public void weChatConnectAndProfile() {
        signIn();
        assertTrue(connect("msdkWeChat", new ArrayList<>()).isSuccess());
        assertEquals(openId(), session.getChannelID("msdkWeChat"));
        final WeChat.WeChatProfile[] profile = new WeChat.WeChatProfile[1];
        WeChat.requestMyProfile((result, received) -> profile[0] = received);
        await(() -> profile[0] != null);
        assertEquals(session.getPlayerID(), profile[0].getPlayerID());
        assertEquals("WeChat user " + openId().substring(0, 6), profile[0].getNickname());
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals(record.token.get(0).value, WeChat.getPayToken());
    }

    @Test
    public void connectFailures() {
        List<Session.ChannelConnectOption> options = new ArrayList<>();
        // Connect fails with no signed-in player, with an unknown channel name, and with a channel
        // whose app is missing. The last two share one code and differ by message, and none of
        // them offers options.
        session.resetSession();
        assertEquals(196609, connect(QQ_NAME, options).getCode());
        signIn();
        assertEquals(196611, connect("Facebook", options).getCode());
        YSDKApi.installed.remove(ePlatform.QQ);
        Result notInstalled = connect(QQ_NAME, options);
        assertEquals(196611, notInstalled.getCode());
        assertEquals("QQ App not Installed", notInstalled.getMessage());
        assertTrue(options.isEmpty());
    }

    @Test
    public void signInFailsWithoutAServerForTheZone() {
        // start() in the console writes server URLs only for "dev" and "real", so a zone named
        // "nowhere" has no server and sign-in fails with its own code.
        Configuration.setZone("nowhere");
        assertEquals(196614, signIn().getCode());
    }
}
