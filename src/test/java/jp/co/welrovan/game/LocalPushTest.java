/*
 * Checks one label's whole cycle through MainActivity: scheduling an alarm some seconds ahead,
 * firing it to post a tagged notification, rescheduling under the same label, and cancelling. The
 * scheduled alarm's PendingIntent is sent by hand, as if the alarm had fired.
 */
package jp.co.welrovan.game;

import static jp.co.welrovan.game.GameTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local push. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void aPushIsScheduledPostedReplacedAndCancelledByLabel() throws Exception {
        MainActivity activity = GameTestSupport.startActivity().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        long before = System.currentTimeMillis();
        MainActivity.RequestLocalPush(60, "The story goes on", "stamina");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger must be 60 s after a moment between before and this check. For example, with
        // before = 1,000,000 ms the trigger is at least 1,060,000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        alarm.operation.send();
        idle();
        // The notification is looked up by its label tag and id 1.
        Notification posted = notifications.getNotification("stamina", 1);
        assertEquals("The story goes on", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra(MainActivity.onLaunchFromMessage, false));

        MainActivity.RequestLocalPush(120, "A new chapter", "stamina");
        // The same label replaces the scheduled alarm instead of adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() >= before + 120000);

        MainActivity.CancelLocalPush("stamina");
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Cancelling removes both the pending alarm and the posted notification.
        assertNull(notifications.getNotification("stamina", 1));
    }
}
