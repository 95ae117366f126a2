/*
 * Schedules local notifications for a Unity activity through AlarmManager and shows them when the
 * alarm's broadcast arrives. ShowNotification packs title, content and icon name into a
 * "UNITY_NOTIFICATOR" intent, wraps it in a PendingIntent whose request code is the static counter
 * m_pmCount, and sets a one-shot or daily alarm. onReceive reads those extras back, builds a
 * notification (through a channel on Android 8+), posts it under ID m_nLastID and then increments
 * that ID. ClearNotification walks both counters down to zero, cancelling posted notifications and
 * pending alarms, then resets them. Both counters are static, so they last only as long as the
 * process.
 */
package com.jaltetro.catgo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidNotifacator extends BroadcastReceiver {

    public static final String id = "channel_1";
    public static final String name = "channel_name_1";


    private static int m_nLastID = 0; //记录最后一次ID，在清理处理
    /**
     * It is the PendingIntent request code; intents that differ only in extras match the same
     * PendingIntent, so distinct codes keep one alarm from replacing another.
     */
    private static int m_pmCount = 0;   //记录PendingIntent使用数量，在清理使用
    /**
     * Filled lazily by getManager and cached per receiver instance.
     */
    private NotificationManager manager;

    /**
     * 显示Android消息，支持单次/每日循环消息
     * <p>
     * 注意：不再需要的消息请使用ClearNotification清理
     *
     * @param pAppName     App名，附带在Intent中
     * @param pTitle       消息标题
     * @param pContent    消息内容
     * @param pDelaySecond 从调用此接口开始，延迟多少秒显示
     * @param pIsDailyLoop 是否每天循环显示，启动显示后如果不想要此消息，请使用ClearNotification清理
     * @param pSmallIcon   消息图标名（drawable资源名），为空时使用app_icon
     */
    public static void ShowNotification(String pAppName, String pTitle, String pContent,
                                        int pDelaySecond, boolean pIsDailyLoop, String pSmallIcon) throws IllegalArgumentException {
        // Zero is allowed and schedules the alarm for the current moment.
        if (pDelaySecond < 0) {
            throw new IllegalArgumentException("The param: pDelaySecond < 0");
        }

        Activity curActivity = UnityPlayer.currentActivity;

        Intent intent = new Intent("UNITY_NOTIFICATOR");
        intent.putExtra("appname", pAppName);
        intent.putExtra("title", pTitle);
        intent.putExtra("content", pContent);
        intent.putExtra("icon", pSmallIcon);
        // With FLAG_UPDATE_CURRENT, reusing a request code (for example after ClearNotification
        // resets the counter) replaces the earlier PendingIntent's extras.
        PendingIntent pi = PendingIntent.getBroadcast(
                curActivity, m_pmCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) curActivity.getSystemService(Context.ALARM_SERVICE);


        Calendar calendar = Calendar.getInstance();
        // Wall-clock time, e.g. a delay of 3600 puts alarmTime one hour from now in milliseconds;
        // RTC_WAKEUP wakes the device at that time.
        calendar.add(Calendar.SECOND, pDelaySecond);
        long alarmTime = calendar.getTimeInMillis();

        if (!pIsDailyLoop) {
            // Picks the most exact one-shot API available for the SDK level: M and above can fire
            // during Doze, API 21–22 use an alarm clock, and API 19–20 use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(alarmTime, pi);
                am.setAlarmClock(ac, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            }
        } else {
            // First fires at alarmTime, then every INTERVAL_DAY until cancelled; from KitKat
            // onward setRepeating is inexact.
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pi);
        }

        // Incremented only after the alarm is set, so the next call gets a new request code.
        m_pmCount += 1;
    }


    /**
     * 清除所有消息
     */
    public static void ClearNotification() {
        Activity act = UnityPlayer.currentActivity;

        NotificationManager nManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        // The range is inclusive, so it also covers m_nLastID itself, the next ID that has not
        // been used yet.
        for (int i = m_nLastID; i >= 0; i--) {
            nManager.cancel(i);
        }

        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);

        for (int i = m_pmCount; i >= 0; i--) {
            // No extras are needed, because PendingIntent matching ignores them; action plus
            // request code i finds each scheduled alarm.
            Intent intent = new Intent("UNITY_NOTIFICATOR");
            PendingIntent pi = PendingIntent.getBroadcast(act, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
        }
        m_pmCount = 0;
        m_nLastID = 0;
    }


    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            Bundle bundle = pIntent.getExtras();
            String icon = (String) bundle.get("icon");
            String title = (String) bundle.get("title");
            String content = (String) bundle.get("content");
            // An empty icon name falls back to the drawable named "app_icon".
            if (icon.isEmpty()) {
                icon = "app_icon";
            }

            // Tapping the notification opens the current activity's class.
            PendingIntent contentIntent = PendingIntent.getActivity(pContext, m_nLastID, new Intent(pContext, currentActivity.getClass()), 0);

            Resources res = currentActivity.getResources();
            // getIdentifier returns 0 when no drawable with that name exists.
            int smallIcon = res.getIdentifier(icon, "drawable", currentActivity.getPackageName());
            Notification notification = null;


            // Android 8+ requires a channel; re-registering the same channel id each time does not
            // create a duplicate.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {//Android8以上执行
                //创建渠道
                createNotificationChannel(pContext);
                notification = getChannelNotification( currentActivity, title, content, smallIcon).build();

            }else{
                notification = getNotification_25(currentActivity, title, content, smallIcon).build();
            }

            // Plain assignment first, which overwrites any flags the builder set, then OR-ing adds
            // the light flag.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0x0ff0000f;
            // The LED blinks 300 ms on and 300 ms off.
            notification.ledOnMS = 300;
            notification.ledOffMS = 300;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.audioStreamType = Notification.STREAM_DEFAULT; // 使用默认音频输出流
            notification.contentIntent = contentIntent;
            //启动显示
            NotificationManager notificationManager = getManager(pContext);
            // Each notification gets its own ID, so a new one does not replace an earlier one.
            notificationManager.notify(m_nLastID, notification);

            m_nLastID += 1;
        } catch (Exception ex) {
        }
    }


    //Android8以上通知
    @RequiresApi(api = Build.VERSION_CODES.O)
    public  Notification.Builder getChannelNotification(Activity activity, String title, String content, int smallicon){
        // The channel id must match the one registered in createNotificationChannel, or the
        // notification has no channel.
        return new Notification.Builder(activity,id)
                .setContentTitle(title) //设置标题
                .setContentText(content) //设置通知内容
                .setSmallIcon(smallicon)//设置小图标
                .setAutoCancel(true);// 点击手机自动删除
    }

    //Android8以下通知
    public NotificationCompat.Builder getNotification_25(Activity activity, String title, String content, int smallicon){
        return  new NotificationCompat.Builder(activity)
                .setContentTitle(title)//设置标题
                .setContentText(content)//设置内容
                .setSmallIcon(smallicon)
                .setAutoCancel(true);//点击自动删除
    }



    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel(Context context) {

        // IMPORTANCE_HIGH lets notifications make sound and appear as heads-up.
        NotificationChannel notificationChannel = new NotificationChannel(
                id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager(context).createNotificationChannel(notificationChannel);

    }



    private NotificationManager getManager(Context context) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }


}
