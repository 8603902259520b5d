/*
 * Checks the web page views, local notifications and log paths against the local server and
 * Robolectric's shadows. Each test resets the promotion view configuration, then starts a fresh
 * session with no player. Listener events are recorded as words in heard, so the order of opened,
 * rewarded, failed and closed can be compared. find and web search a view tree depth first for a
 * TextView with the given text or the first WebView. shownView asserts that the latest dialog is
 * still showing before handing over its decor view.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvovan.log.CommonLog;
import com.zalvovan.mherosgb.GameTest;
import com.zalvovan.mherosgb.SRNativeActivity;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.MakerServer;

public class ViewsPushAndLogsTest extends GameTest {
    private final List<String> heard = new ArrayList<>();
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        @Override
        public void onOpened() {
            heard.add("opened");
        }

        @Override
        public void onFailed() {
            heard.add("failed");
        }

        @Override
        public void onClosed() {
            heard.add("closed");
        }

        @Override
        public void onRewarded() {
            heard.add("rewarded");
        }
    };

    @Before
    public void createSession() {
        Configuration.setZone("dev");
        // Promotion's configuration is set through a static call that one test changes, so
        // defaults are restored before every test.
        Promotion.setViewConfiguration(new PromotionViewConfiguration.Builder().build());
        Session.createSession(activity);
        // Leaves no signed-in player until a test calls signIn, which is what
        // pagesNeedASignedInSession relies on.
        Session.getInstance().resetSession();
        idle();
    }

    private void signIn() {
        final Result[] answer = new Result[1];
        Session.getInstance().signIn(result -> answer[0] = result);
        await(() -> answer[0] != null);
        assertTrue(answer[0].isSuccess());
    }

    /**
     * Unlike the console's find, this one also matches views that are not visible.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static WebView web(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View shownView() {
        // The most recently created dialog. The assert fails a test that expects a page when none
        // is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void pagesNeedASignedInSession() {
        // With no signed-in player, show reports failed and never opened.
        UIView.show(Coupon.COUPON, listener);
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void aPageOpensForThePlayerAndClosesWithItsButton() {
        signIn();
        UIView.show(1, listener);
        // The loaded URL sits under the server's /uiview path and carries the page id and player
        // id as query parameters.
        Uri page = Uri.parse(shadowOf(web(shownView())).getLastLoadedUrl());
        assertEquals("1", page.getQueryParameter("pageId"));
        assertEquals(Session.getInstance().getPlayerID(), page.getQueryParameter("playerId"));
        assertTrue(page.toString().startsWith(MakerServer.get().url() + "/uiview?"));

        shadowOf(web(shownView())).getWebViewClient().shouldOverrideUrlLoading(web(shownView()), "zalvovan://reward");
        find(shownView(), "Close").performClick();
        idle();
        assertEquals(List.of("opened", "rewarded", "closed"), heard);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webViewClosesFromTheGameOnce() {
        CommonWebView.show("https://event.example/", listener);
        assertEquals("https://event.example/", shadowOf(web(shownView())).getLastLoadedUrl());
        // The second close from the game must not report closed again.
        CommonWebView.getInstance().close();
        idle();
        CommonWebView.getInstance().close();
        idle();
        assertEquals(List.of("opened", "closed"), heard);
    }

    @Test
    public void thePromotionConfigurationDressesTheView() {
        // The default configuration shows a title bar with a Back text.
        assertNotNull(find(openPromotion(), "Back"));
        CommonWebView.getInstance().close();

        // With the bars and rotation off and the don't-show-today box on, Back disappears, and the
        // orientation is locked while the view is shown and unspecified after it closes.
        Promotion.setViewConfiguration(new PromotionViewConfiguration.Builder().setUseTitleBar(false)
                .setUseControllerBar(false).setUseRotation(false).setUseNotShowToday(true).build());
        View view = openPromotion();
        assertNull(find(view, "Back"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        ((CheckBox) find(view, "Don't show again today")).setChecked(true);
        CommonWebView.getInstance().close();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // After the box was ticked, opening the same URL again today fails at once.
        heard.clear();
        CommonWebView.show("https://promo.example/", listener);
        assertEquals(List.of("failed"), heard);
    }

    private View openPromotion() {
        CommonWebView.show("https://promo.example/", listener);
        return shownView();
    }

    @Test
    public void localNotificationFiresAndOpensTheDeepLink() {
        Map<String, Object> option = new HashMap<>();
        option.put("badge", true);
        option.put("deeplink", "mff://com.zalvovan.mherosgb?r=event");
        // The call returns the id it was given, 7, which is also the id the notification is read
        // back under.
        assertEquals(7, Push.setLocalNotification(5, "Come back", 7, "", option));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With auto-scheduling on, the alarm is registered with the shadow, and firing it by hand
        // posts the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();

        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // With badge set, the notification's number is 1.
        assertEquals(1, notification.number);
        // Tapping opens SRNativeActivity with ACTION_VIEW, and the deep link appears both as the
        // data and as the "deeplink" extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SRNativeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("mff://com.zalvovan.mherosgb?r=event", tap.getStringExtra("deeplink"));
        assertEquals("mff://com.zalvovan.mherosgb?r=event", tap.getDataString());

        // Cancelling clears both an alarm that never fired (id 8) and a notification already
        // posted (id 7).
        Push.setLocalNotification(60, "Later", 8, "", new HashMap<>());
        Push.cancelLocalNotification(8);
        Push.cancelLocalNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7));
    }

    @Test
    public void gameLogsReachTheLogServerWithTheirDetail() throws Exception {
        Map<String, Object> detail = new HashMap<>();
        detail.put("a", 1);
        detail.put("b", Map.of("c", "x"));
        // The first log goes out before sign-in. Logs are counted only after signIn, so the checks
        // below look at the signed-in one whatever became of the first.
        Log.sendGameLog(1, 2, "seq", detail);
        signIn();
        int before = MakerServer.get().logs.size();
        Log.sendGameLog(1, 2, "seq", detail);
        await(() -> MakerServer.get().logs.size() > before);
        Map<String, String> received = MakerServer.get().logs.get(before);
        assertEquals("/log/game", received.get("path"));
        assertEquals(Session.getInstance().getPlayerID(), received.get("playerId"));
        assertEquals("mff", received.get("gameCode"));
        // Nested maps in the detail arrive as nested JSON inside the data field.
        assertEquals("x", new JSONObject(received.get("data")).getJSONObject("b").getString("c"));
    }

    @Test
    public void commonLogElementsFollowTheSession() throws Exception {
        final int[] updates = new int[1];
        CommonLog.setCommonLogEventListener(() -> updates[0]++);
        final String[] json = new String[1];
        CommonLog.getElements(elements -> json[0] = elements);
        // getElements answers before returning here, since json[0] is read on the next line.
        // Before sign-in there is no player id.
        assertTrue(new JSONObject(json[0]).isNull("playerId"));

        signIn();
        Configuration.setLanguage(Configuration.Language.KOREAN);
        // Sign-in and the language change are the two updates the listener counts.
        assertEquals(2, updates[0]);
        CommonLog.getElements(elements -> json[0] = elements);
        JSONObject elements = new JSONObject(json[0]);
        assertEquals(Session.getInstance().getPlayerID(), elements.getString("playerId"));
        assertEquals("KOREAN", elements.getString("language"));
        assertEquals("dev", elements.getString("zone"));
        // channelIds has a msdkWeChat key even though this test links no WeChat account.
        assertTrue(elements.getJSONObject("channelIds").has("msdkWeChat"));
    }
}
