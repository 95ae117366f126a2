/*
 * Checks under Robolectric how the static notification scheduler behaves. Each ShowNotification
 * call sets an alarm whose PendingIntent carries the texts and the icon name, and firing that
 * alarm posts a notification. Before each test, setup builds a fresh activity and puts it in
 * UnityPlayer.currentActivity, which is where the Unity game's activity lives. The tests fire
 * alarms through fireAlarms and then read the alarm manager and notification manager shadows.
 */
package com.jaltetro.catgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotifacatorTest {

    /**
     * Alarm manager of the test activity; its shadow lists the alarms that ShowNotification
     * scheduled.
     */
    private AlarmManager am;
    /**
     * Shadow used to read and count the notifications the fired alarms posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void startUnityActivity() {
        // setup() takes the activity through create, start and resume, so it is a live activity
        // like the game's.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void showNotificationSetsOneTimeAndDailyAlarms() {
        // The timestamps before and after the call bound the trigger time, so a 60 s delay must
        // land between before + 60000 and after + 60000 ms.
        long before = System.currentTimeMillis();
        AndroidNotifacator.ShowNotification("CatGo", "title", "content", 60, false, "app_icon");
        long after = System.currentTimeMillis();
        AndroidNotifacator.ShowNotification("CatGo", "daily", "daily content", 3600, true, "");

        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // Two calls give two alarms, listed in the order they were set.
        assertEquals(2, alarms.size());
        ScheduledAlarm once = alarms.get(0);
        assertTrue(once.triggerAtTime >= before + 60000 && once.triggerAtTime <= after + 60000);
        // An interval of 0 marks the non-repeating alarm.
        assertEquals(0, once.interval);
        // getSavedIntent returns the Intent wrapped in the alarm's PendingIntent, so its action
        // and extras can be checked.
        Intent intent = shadowOf(once.operation).getSavedIntent();
        assertEquals("UNITY_NOTIFICATOR", intent.getAction());
        assertEquals("CatGo", intent.getStringExtra("appname"));
        assertEquals("title", intent.getStringExtra("title"));
        assertEquals("content", intent.getStringExtra("content"));
        assertEquals("app_icon", intent.getStringExtra("icon"));
        // With the repeat flag true, the second alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(1).interval);
    }

    @Test
    public void negativeDelayThrowsAndSetsNoAlarm() {
        assertThrows(IllegalArgumentException.class,
                () -> AndroidNotifacator.ShowNotification("CatGo", "title", "content", -1, false, ""));
        // The rejected call leaves no alarm behind.
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmShowsTheNotificationWithItsIconOrTheAppIcon() throws Exception {
        // A delay of 0 makes both alarms due at once; one names the icon and the other leaves it
        // empty.
        AndroidNotifacator.ShowNotification("CatGo", "named", "named icon", 0, false, "app_icon");
        AndroidNotifacator.ShowNotification("CatGo", "empty", "empty icon", 0, false, "");
        fireAlarms();

        assertEquals(2, notifications.size());
        for (Notification n : notifications.getAllNotifications()) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            assertEquals(title + " icon", n.extras.getString(Notification.EXTRA_TEXT));
            // Both posts use R.drawable.app_icon, so the named icon and the empty fallback resolve
            // to the same drawable.
            assertEquals(R.drawable.app_icon, n.icon);
            assertEquals(AndroidNotifacator.id, n.getChannelId());
        }
    }

    @Test
    public void clearNotificationCancelsAllAndStartsTheIdsAgain() throws Exception {
        AndroidNotifacator.ShowNotification("CatGo", "title", "content", 0, false, "");
        // fireAlarms sends every scheduled alarm whatever its trigger time, so this 3600 s alarm
        // posts too, giving 2 notifications.
        AndroidNotifacator.ShowNotification("CatGo", "daily", "content", 3600, true, "");
        fireAlarms();
        assertEquals(2, notifications.size());

        AndroidNotifacator.ClearNotification();
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertEquals(0, notifications.size());

        AndroidNotifacator.ShowNotification("CatGo", "next", "content", 0, false, "");
        fireAlarms();
        // A notification under id 0 shows that the id counter restarted after the clear.
        assertNotNull(notifications.getNotification(0));
    }

    //发送每个闹钟的PendingIntent，由清单注册的接收器处理
    private void fireAlarms() throws Exception {
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            alarm.operation.send();
        }
        // send() only queues the broadcast; idling the main looper runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
