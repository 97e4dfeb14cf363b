/*
 * Builds, but does not post, the notification for one push message. From API 26 it first registers
 * a channel whose id and name are both the group. It then sets the app's own launch intent,
 * carrying the message id, as what a tap opens.
 */
package com.velsavio.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds the notification of a push message, in the channel and group of the same name; tapping
 * it opens the game with the message id.
 */
public class MCNotificationFactory {

    public static Notification CreateNotification(Context context, String group, String message_id, int notification_id, String title, String message)
    {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an id that already exists adds no second channel, so this can run on
            // every message; IMPORTANCE_DEFAULT makes sound but no pop-up.
            nm.createNotificationChannel(new NotificationChannel(group, group, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, group);
        } else {
            builder = new Notification.Builder(context);
        }

        // The request code is the notification id, so each group keeps its own pending intent, updated
        // with the newest message id.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("message_id", message_id);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The small icon is the app's launcher icon, and auto-cancel removes the notification once
        // it is tapped.
        return builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setGroup(group)
                .setContentIntent(contentIntent)
                .build();
    }
}
