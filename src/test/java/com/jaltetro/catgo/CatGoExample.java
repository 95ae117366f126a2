/*
 * Runs the plugin's static entry points once, the way the game would, and prints what each one
 * leaves behind instead of asserting. Notification alarms are fired by hand, and the main looper
 * is drained so the posted notifications can be listed and then cleared. WeChat pay output is seen
 * by pointing Robolectric's log at standard output for that call only. The Alipay dialog is
 * awaited with the polling helper from PayUtilsTest, and its visible texts are gathered from the
 * view tree.
 */
package com.jaltetro.catgo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * 示例：扮演Unity游戏一方，调用插件的静态方法并打印结果
 * <p>
 * 运行：mvn -B test -Dtest=CatGoExample
 */
@RunWith(RobolectricTestRunner.class)
public class CatGoExample {

    @Test
    public void playTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The notifications are scheduled with this activity standing in as the game's.
        UnityPlayer.currentActivity = activity;

        //通知：一次性（指定图标）与每日循环（空图标名）
        AndroidNotifacator.ShowNotification("CatGo", "小猫饿了", "快回来喂猫", 60, false, "app_icon");
        AndroidNotifacator.ShowNotification("CatGo", "每日签到", "今天的奖励已准备好", 3600, true, "");
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Prints the seconds left until the trigger and the repeat period; the one-time alarm
            // shows a period of 0.
            System.out.println("alarm in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000
                    + " s, repeating every " + alarm.interval / 1000 + " s");
            // Sends the alarm at once, ignoring its trigger time, so both notifications get
            // posted.
            alarm.operation.send();
        }
        // Drains the main looper so the receivers run before the notifications are listed.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                    + ", icon " + n.icon + ", channel " + n.getChannelId());
        }
        AndroidNotifacator.ClearNotification();
        System.out.println("after ClearNotification: " + shadowOf(nm).size() + " notifications, "
                + shadowOf(am).getScheduledAlarms().size() + " alarms");

        //微信支付：SDK的回答打印到标准输出
        ShadowLog.stream = System.out;
        PayUtils.PayWX("wx201410272009395522657a690389285100&C380BEC2BFD727A4B6845133519F3AD6&1900000109&5K8264ILTKCH16CQ2502SI8ZNMTM67VS&1412000000");
        // Resetting the stream to null stops later log lines from going to standard output.
        ShadowLog.stream = null;

        //支付宝：SDK在游戏的Activity上显示的对话框
        SystemClock.setCurrentTimeMillis(60000);
        PayUtils.Alipay("app_id=2021000000000000&method=alipay.trade.app.pay&sign=example");
        // Polls for up to 5 s and gives null if the pay thread never showed a dialog.
        Dialog dialog = PayUtilsTest.dialogFromPayThread();
        // The null check keeps printing from failing when no dialog appeared.
        System.out.println("Alipay dialog: " + dialog + (dialog == null ? "" : " showing " + texts(dialog.getWindow().getDecorView())));
    }

    /**
     * Walks the view tree depth first, in child order. Each TextView adds its text in quotes plus
     * a space, and any other leaf view adds "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\" ";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }
}
