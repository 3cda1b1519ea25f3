/*
 * Posts one high-importance notification that opens the given Intent's activity when tapped. On
 * Android O and later it first registers a fixed channel and builds on that channel, while older
 * versions use the builder without a channel. The id is both the PendingIntent request code and
 * the notification id, so posting again with the same id replaces the earlier notification and its
 * tap intent.
 */
package com.zaldeto.android.center.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏消息
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "driver_message";
    private static final String CHANNEL_NAME = "订单消息";

    private NotificationUtil() {
    }

    /**
     * 显示一条通知，点击打开 intent 指向的页面
     *
     * @param autoCancel 点击后是否自动消失
     * @param id         通知 id，相同 id 的通知会被替换
     */
    public static void showNotification(Context context, String title, String content, String ticker,
                                        Intent intent, boolean autoCancel, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel that already exists does not make a second one, so calling this
            // on every post is harmless.
            manager.createNotificationChannel(channel);
        }
        // The caller's intent is changed in place. NEW_TASK is needed to start an activity from a
        // non-activity context, and SINGLE_TOP reuses the target if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT puts this intent's extras into an earlier PendingIntent with the
        // same id. FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = context.getApplicationInfo().icon;
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        // If the app has no icon (icon 0), a system icon is used instead, because a notification
        // needs a small icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
        manager.notify(id, builder.build());
    }
}
