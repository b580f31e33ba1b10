/*
 * Builds the ongoing notification with an indeterminate progress bar whose tap reopens
 * MainActivity in a fresh task. From API 26 the platform builder is used with a low-importance
 * channel that is registered on each call; earlier versions use NotificationCompat. Both paths set
 * the same icon, title, time, ongoing flag, progress and content intent.
 */
package us.drabevan.screen.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import androidx.core.app.NotificationCompat;

import us.drabevan.screen.MainActivity;
import us.drabevan.screen.R;

public class NotificationHelper {

    /**
     * Callers pass a string resource id for the title; the method picks the builder path by SDK
     * level.
     */
    public static Notification createNotificationBuilder(Context context, int titleRes) {
        Notification notification;
        if (SdkHelper.isGreaterOrEquals26) {
            notification = getNewNotification(context, titleRes);
        } else {
            notification = getLegacyNotification(context, titleRes);
        }
        return notification;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Notification getNewNotification(Context context, int titleRes) {
        // The channel is registered before the builder uses its id, because a notification posted
        // on API 26+ needs an existing channel.
        String channelId = initNotificationChannel(context, getNotificationManager(context)).getId();
        return new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setContentTitle(context.getString(titleRes))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(createPendingIntent(context))
                .setProgress(100, 10, true)
                .build();
    }

    private static Notification getLegacyNotification(Context context, int titleRes) {
        // The channel id passed here is empty; below API 26 the channel is not used.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_notification);
        notificationBuilder.setContentTitle(context.getString(titleRes));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(createPendingIntent(context));
        // With indeterminate set to true, the max of 100 and the progress of 10 do not control
        // what the bar shows.
        notificationBuilder.setProgress(100, 10, true);
        return notificationBuilder.build();
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task before starting MainActivity, and the
        // "notification" extra is set to true for the activity to read.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("notification", true);
        // Request code 0 plus FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // update its extras.
        return PendingIntent.getActivity(context, 0, resultIntent, getPendingFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @NonNull
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int getPendingFlag(int flags) {
        if (SdkHelper.isGreaterOrEquals23) {
            // FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 or later, so
            // it is added whenever the platform supports it.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel initNotificationChannel(Context context, NotificationManager notificationManager) {
        NotificationChannel notificationChannel = new NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.notification_chanel_name),
                NotificationManager.IMPORTANCE_LOW
        );
        notificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel;
    }
}
