/*
 * Schedules local notifications through AlarmManager. setLocalPush registers a wake-up alarm at a
 * wall-clock time, and its broadcast reaches Receiver, which builds the notification and posts it
 * tagged with the label. The label is the intent's data, so each label has one PendingIntent.
 * Setting a label again therefore updates that alarm, and resetLocalPush cancels the label's
 * alarm, its PendingIntent and any posted notification. One shared instance holds the application
 * context.
 */
package jp.co.welrovan.game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import jp.co.welrovan.otome.games.samuraibladeforeign.R;

/**
 * Local notifications: one per label, posted by Receiver when its alarm fires. A new one under a
 * label replaces the old one.
 */
public class LocalPushManager {
    private static final String EXTRA_LABEL = "label";
    private static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "local_push";
    /**
     * Every notification uses id 1, so the label tag is what tells them apart, and each label
     * shows at most one notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static LocalPushManager instance;

    private final Context context;

    private LocalPushManager(Context context) {
        // Uses the application context, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; the context passed on later calls is ignored.
     */
    public static synchronized LocalPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalPushManager(context);
        }
        return instance;
    }

    public void setLocalPush(String label, String message, long timeMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP means timeMillis is epoch milliseconds and the alarm may wake the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, alarmIntent(label, message));
    }

    public void resetLocalPush(String label) {
        // A null message still matches the scheduled PendingIntent, because extras play no part in
        // intent matching.
        PendingIntent pending = alarmIntent(label, null);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        pending.cancel();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(label, NOTIFICATION_ID);
    }

    /** The label is the intent's data, so each label has one alarm. */
    private PendingIntent alarmIntent(String label, String message) {
        // The data "localpush:<label>" makes intents with different labels unequal under
        // filterEquals. They therefore get separate PendingIntents even though all share request
        // code 0.
        Intent intent = new Intent(context, Receiver.class)
                .setData(Uri.fromParts("localpush", label, null))
                .putExtra(EXTRA_LABEL, label)
                .putExtra(EXTRA_MESSAGE, message);
        // FLAG_UPDATE_CURRENT puts the new message into an existing label's PendingIntent instead
        // of keeping the old extras.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the notification when an alarm fires; a tap opens MainActivity. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // Channels exist from Android O onward, and creating the same channel id again on
            // later alarms does no harm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // NEW_TASK is required to start an activity from a receiver's context. SINGLE_TOP
            // reuses MainActivity if it is already on top, and the boolean extra marks this launch
            // as coming from the notification.
            Intent launch = new Intent(context, MainActivity.class)
                    .putExtra(MainActivity.onLaunchFromMessage, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            builder.setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, launch,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.notify(intent.getStringExtra(EXTRA_LABEL), NOTIFICATION_ID, builder.build());
        }
    }
}
