package com.zalvovan;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.zalvovan.core.ActivityManager;

import java.util.Map;

/**
 * Local notifications: an alarm posts the notification later; tapping it opens the game, with the
 * notification's deep link (a VIEW intent for the link and the link in the "deeplink" extra).
 */
public class Push {
    private static final String EXTRA_ID = "pushId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BADGE = "badge";
    private static final String EXTRA_DEEPLINK = "deeplink";

    /** The alarm of a notification id; extras do not tell alarms apart, the id does. */
    private static PendingIntent alarm(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts the notification after delaySeconds and returns its id (the pushId; a later one with the
     * same id replaces it). Options: "badge" (Boolean) and "deeplink" (String).
     */
    public static int setLocalNotification(int delaySeconds, String title, int pushId, String unused, Map<String, Object> option) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_ID, pushId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_BADGE, Boolean.TRUE.equals(option.get("badge")));
        if (option.get("deeplink") != null) {
            intent.putExtra(EXTRA_DEEPLINK, String.valueOf(option.get("deeplink")));
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000L, alarm(context, pushId, intent));
        return pushId;
    }

    /** Cancels the pending alarm and removes the notification if it was posted. */
    public static void cancelLocalNotification(int id) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context, id, new Intent(context, AlarmReceiver.class)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Declared in the manifest: the alarm's receiver, which posts the notification. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            String deeplink = intent.getStringExtra(EXTRA_DEEPLINK);
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (deeplink != null) {
                open.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deeplink)).putExtra(EXTRA_DEEPLINK, deeplink);
                open.removeCategory(Intent.CATEGORY_LAUNCHER);
            }
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(intent.getStringExtra(EXTRA_TITLE))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
            if (intent.getBooleanExtra(EXTRA_BADGE, false)) {
                builder.setNumber(1);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        }
    }
}
