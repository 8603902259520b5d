/*
 * Runs the game inside Robolectric and stands in for Unity and the device's user, reading commands
 * from standard input. main runs Runner through JUnit so that the Robolectric runner sets up
 * Android. Runner restores the saved shared preferences, calls start, then runs each line and
 * saves the preferences after it. start sets up the device (Wi-Fi, location provider, memory,
 * storage, server URLs in the app metadata, the agent service binding) before building
 * SRNativeActivity. run sends a line to call, which invokes a static bridge by reflection, or to
 * device, which simulates system events and user taps, and always ends with settle. The tests
 * reuse start, settle, game and agentService through GameTest.
 */
package com.zalvovan.mherosgb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import standin.AgentServiceStandIn;
import standin.MakerServer;
import com.samsung.android.sdk.friends.internal.FsServiceConnection;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The console: it plays Unity's part. It starts the game activity under Robolectric, prints
 * "ready", then runs one command a line from standard input (see README):
 * "Class.method [json args]" calls a bridge, and "!..." lines are what the device's user does.
 */
public class UnityConsole {
    public static void main(String[] args) {
        // Robolectric needs its own JUnit runner, so the console runs as a single test. Failures
        // print their traces, and the exit code is 1 unless it passed.
        org.junit.runner.Result result = JUnitCore.runClasses(Runner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Runner {
        @Test
        public void run() throws Exception {
            UnityConsole console = new UnityConsole();
            File saved = new File("target/console-data/shared_prefs");
            File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
            // Copied in before start, so the app reads the saved preferences when SRNativeActivity
            // is created.
            copy(saved, prefs);
            console.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                console.run(line);
                // Saved after every command, so a console stopped mid-session keeps what the app
                // has written so far.
                copy(prefs, saved);
            }
        }
    }

    /**
     * The app's saved data outlives the console, as it outlives the app on a device: it is kept in
     * target/console-data between runs.
     */
    static void copy(File from, File to) throws IOException {
        // A missing source directory makes listFiles return null, and nothing is copied. Only the
        // top-level entries are copied, same-named files in to are replaced, and files in to with
        // no counterpart remain.
        to.mkdirs();
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The running game activity, created in start. call and device hand it to bridges and shadows.
     */
    public ActivityController<SRNativeActivity> game;
    /** The device's Samsung Mate agent service. */
    public AgentServiceStandIn agentService;
    /**
     * The last activity that !open built other than SRNativeActivity. !tap searches it after the
     * showing dialog.
     */
    Activity opened;

    void start() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // newInstance takes no type name, so the field is set by reflection for code that reads
        // it.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A fixed ANDROID_ID keeps the device id the same across runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4a60");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 turns MiB into bytes: 4096 MiB (4 GiB) total, 1536 MiB available,
        // and a 192 MiB threshold.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        memory.threshold = 192L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Blocks of ShadowStatFs.BLOCK_SIZE (4096 bytes): count, free, available to apps.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000000, 250000, 200000);
        // Root: 1000000 blocks × 4096 bytes ≈ 4.1 GB. External: 8000000 blocks ≈ 32.8 GB, of which
        // 2900000 ≈ 11.9 GB are available to apps.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 3000000, 2900000);
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Both zones point to the one local server under the keys "com.zalvovan.server.dev" and
        // "com.zalvovan.server.real". Any other zone has no entry.
        for (String zone : new String[] { "dev", "real" }) {
            settings.putString("com.zalvovan.server." + zone, MakerServer.get().url());
        }
        settings.putString("net.zalvovan.m.billing.raven.sku.host", MakerServer.get().skuHost());
        // HTTPS connections use the local server's socket factory, so calls to it can complete.
        HttpsURLConnection.setDefaultSSLSocketFactory(MakerServer.get().trust());
        agentService = new AgentServiceStandIn();
        // bindService for the agent's package and this class name gets agentService.
        // noAgentServiceIsAnUnsupportedDevice clears the mapping again.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(FsServiceConnection.SERVICE_PACKAGE, AgentServiceStandIn.class.getName()), agentService);
        // Scheduled alarms fire as the main looper's clock passes their time, which is what !wait
        // and the notification test rely on.
        ShadowAlarmManager.setAutoSchedule(true);
        // setup() takes the activity through create, start and resume, and settle then lets its
        // startup work finish.
        game = Robolectric.buildActivity(SRNativeActivity.class).setup();
        settle();
        // Tells whoever drives standard input that commands can now be sent.
        System.out.println("ready");
    }

    /** Runs one command line, then lets posted and background work finish. */
    void run(String line) {
        line = line.trim();
        // Blank and "#" lines return before settle.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        try {
            if (line.startsWith("!")) {
                device(line.substring(1).split("\\s+"));
            } else {
                call(line);
            }
        } catch (InvocationTargetException e) {
            System.out.println("!! " + e.getCause());
        } catch (Throwable t) {
            System.out.println("!! " + t);
        }
        settle();
    }

    /** Runs the main thread until nothing more is posted for a while (background work included). */
    void settle() {
        // Ends after 6 rounds in a row find the main looper idle after a 50 ms pause, or after 100
        // rounds. Work that keeps posting is thus cut off after about 100 × 50 ms = 5 seconds of
        // pauses. Each round also runs started services, since their work may post more.
        for (int quiet = 0, round = 0; quiet < 6 && round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** "Class.method [args]": a simple class name is a bridge in com.cynovia.unityplugins. */
    void call(String line) throws Exception {
        // Example: for "Foo.bar [1,\"x\"]", target is "Foo.bar", args is [1,"x"], and className
        // becomes "com.cynovia.unityplugins.Foo". A name that already holds a dot keeps its
        // package.
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1).trim());
        int dot = target.lastIndexOf('.');
        String className = target.substring(0, dot);
        if (className.indexOf('.') < 0) {
            className = "com.cynovia.unityplugins." + className;
        }
        String methodName = target.substring(dot + 1);
        // Overloads are tried in getMethods order. The first static one whose non-context
        // parameters match the JSON argument count exactly is invoked.
        for (Method method : Class.forName(className).getMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            List<Object> values = new ArrayList<Object>();
            int next = 0;
            for (Class<?> type : types) {
                // Activity and Context parameters receive the game activity and consume no JSON
                // argument.
                if (type == Activity.class || type == Context.class) {
                    values.add(game.get());
                } else if (next < args.length()) {
                    values.add(convert(args.get(next++), type));
                } else {
                    // -1 marks too few arguments. Too many leave next below args.length, and
                    // either way the check below moves on to the next method.
                    next = -1;
                    break;
                }
            }
            if (next != args.length()) {
                continue;
            }
            Object value = method.invoke(null, values.toArray());
            if (method.getReturnType() != void.class) {
                // Non-void results print as "<= " followed by the value, with arrays listed
                // element by element.
                System.out.println("<= " + format(value));
            }
            return;
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length() + " arguments");
    }

    /**
     * Numbers narrow to the parameter's type (1.5 for an int gives 1). A byte[] gets the string's
     * bytes in the platform charset, JSON null becomes null, and any other type gets the string
     * form, so a JSON object arrives as its JSON text. A non-boolean argument for a boolean
     * parameter throws ClassCastException, which run prints.
     */
    static Object convert(Object arg, Class<?> type) {
        if (type == int.class || type == Integer.class) return ((Number) arg).intValue();
        if (type == long.class || type == Long.class) return ((Number) arg).longValue();
        if (type == float.class || type == Float.class) return ((Number) arg).floatValue();
        if (type == double.class || type == Double.class) return ((Number) arg).doubleValue();
        if (type == boolean.class || type == Boolean.class) return (Boolean) arg;
        if (type == byte[].class) return String.valueOf(arg).getBytes();
        return arg == org.json.JSONObject.NULL ? null : String.valueOf(arg);
    }

    /**
     * Recurses into nested arrays: an int[][] of {{1,2},{3}} prints as [[1, 2], [3]].
     */
    static String format(Object value) {
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(format(Array.get(value, i)));
            }
            return items.toString();
        }
        return String.valueOf(value);
    }

    /**
     * The words are the text after "!" split on whitespace. Only tap's text rejoins its words,
     * with single spaces.
     */
    void device(String[] words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (words[0]) {
        case "intent": {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // "-" leaves the data unset. Each extra splits at its first "=", so a value may
            // contain "=", and every extra is a string.
            if (!words[1].equals("-")) {
                intent.setData(Uri.parse(words[1]));
            }
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                intent.putExtra(pair[0], pair[1]);
            }
            deliver(intent);
            break;
        }
        case "screen":
            screen(app);
            break;
        case "tap":
            if (words[1].equals("notification")) {
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] posted = notifications.getActiveNotifications();
                // Sends the content intent of the last entry getActiveNotifications returns, then
                // cancels that notification when it has FLAG_AUTO_CANCEL, as the system does on a
                // tap.
                StatusBarNotification latest = posted[posted.length - 1];
                latest.getNotification().contentIntent.send();
                if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications.cancel(latest.getTag(), latest.getId());
                }
            } else if (words[1].matches("positive|negative|neutral")) {
                int which = words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : words[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
            } else {
                // Other text must match a visible TextView, first in the showing dialog, then in
                // the activity from !open if it is not finishing. The game activity's own views
                // are not searched.
                String text = String.join(" ", Arrays.asList(words).subList(1, words.length));
                View target = null;
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    target = find(dialog.getWindow().getDecorView(), text);
                }
                if (target == null && opened != null && !opened.isFinishing()) {
                    target = find(opened.getWindow().getDecorView(), text);
                }
                if (target == null) {
                    throw new IllegalArgumentException("nothing on the screen reads " + text);
                }
                target.performClick();
            }
            break;
        case "open":
            open(app);
            break;
        case "grant":
        case "deny": {
            // A bare name such as CAMERA becomes android.permission.CAMERA.
            String permission = words[1].contains(".") ? words[1] : "android.permission." + words[1];
            ShadowActivity.PermissionsRequest request = shadowOf(game.get()).getLastRequestedPermission();
            Intent shown = shadowOf(app).peekNextStartedActivity();
            // The permission screen is taken off the started-activity queue, so screen and !open
            // don't report it afterwards.
            if (shown != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shown.getAction())) {
                shadowOf(app).getNextStartedActivity();
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                // Only the named permission is granted, and only for grant. The rest of the
                // request is denied. Example: "!grant CAMERA" on a request for CAMERA and
                // RECORD_AUDIO yields GRANTED, DENIED.
                boolean grant = words[0].equals("grant") && request.requestedPermissions[i].equals(permission);
                if (grant) {
                    shadowOf(app).grantPermissions(permission);
                }
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            game.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            break;
        }
        case "location": {
            // Delivered as a network-provider fix stamped with the current time. start enabled
            // that provider.
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(words[1]));
            location.setLongitude(Double.parseDouble(words[2]));
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            break;
        }
        case "wait":
            // Time passes on the device (alarms fire) and for background work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
            // The real sleep is capped at 2 seconds. "!wait 60000" advances looper time by 60 s
            // but sleeps only 2 s for background threads.
            Thread.sleep(Math.min(Long.parseLong(words[1]), 2000));
            break;
        default:
            throw new IllegalArgumentException("unknown action !" + words[0]);
        }
    }

    /**
     * Keyed by service class name, so each service is created once and later starts reuse it.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    /** The system runs the app's services it was asked to start: created once, then each start. */
    @SuppressWarnings("unchecked")
    void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            // Only starts aimed at the app's own package can be built, so others are dropped.
            if (start.getComponent() == null || !app.getPackageName().equals(start.getComponent().getPackageName())) {
                continue;
            }
            String name = start.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create());
                }
                // startCommand gets flags 0 and, as start id, the number of services created so
                // far.
                services.get(name).withIntent(start).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                System.out.println("!! no service " + name);
            }
        }
    }

    /** The system hands the running game a new intent. */
    public void deliver(Intent intent) {
        // The running activity receives it through onNewIntent, and idling runs what that posts.
        game.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints one line for each thing the user could see: a showing alert dialog with its visible
     * buttons, another showing dialog's texts and pages, the latest toast, the last permission
     * request, the next started activity unless it is a permission screen, every notification, and
     * the clipboard's first item. Nothing is consumed, so repeating screen prints the same lines.
     */
    void screen(Application app) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder buttons = new StringBuilder();
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    buttons.append(" [").append(dialog.getButton(which).getText()).append(']');
                }
            }
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + buttons);
        }
        Dialog view = ShadowDialog.getLatestDialog();
        // AlertDialogs are excluded, since the block above already printed them.
        if (view != null && view.isShowing() && !(view instanceof AlertDialog)) {
            List<String> shown = new ArrayList<String>();
            collect(view.getWindow().getDecorView(), shown);
            System.out.println("view: " + shown);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(game.get()).getLastRequestedPermission();
        if (request != null) {
            System.out.println("permission request: " + Arrays.toString(request.requestedPermissions));
        }
        Intent started = shadowOf(app).peekNextStartedActivity();
        if (started != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            System.out.println("started: " + describe(started));
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            System.out.println("clipboard: " + clip.getItemAt(0).getText());
        }
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getComponent() != null) text.append(' ').append(intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "(" + describe((Intent) value) + ")" : value);
            }
        }
        return text.toString();
    }

    /** Launches the last activity the app started, if it is the app's own, and shows it. */
    void open(Application app) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity opens
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("nothing of the app's own to open");
            return;
        }
        // The game is already running, so its own activity gets the intent as a new intent instead
        // of a second instance.
        if (intent.getComponent().getClassName().equals(SRNativeActivity.class.getName())) {
            deliver(intent);
            System.out.println("opened: " + SRNativeActivity.class.getSimpleName());
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Any other activity of the app is built and brought up, kept in opened for !tap, and its
        // texts and pages are printed.
        opened = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        List<String> shown = new ArrayList<String>();
        collect(opened.getWindow().getDecorView(), shown);
        System.out.println("opened: " + type.getSimpleName() + " " + shown);
    }

    /** The visible view that reads this text. */
    static View find(View view, String text) {
        // Views that are not visible are skipped along with everything under them. The first match
        // in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts and web pages a screen shows. */
    static void collect(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is checked before ViewGroup because a WebView is itself a ViewGroup. It yields
        // one entry, "page url", plus " POST body" when posted to. The cast requires
        // PostingWebViewShadow to be the WebView shadow in use.
        if (view instanceof WebView) {
            PostingWebViewShadow page = Shadow.extract(view);
            shown.add("page " + page.getLastLoadedUrl() + (page.getLastPostData() == null ? "" : " POST " + new String(page.getLastPostData())));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
