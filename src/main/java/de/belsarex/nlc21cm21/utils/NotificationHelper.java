/*
 * Builds and posts app notifications from Firebase messages, taking title and body either from a
 * message's notification part or from strings passed in. Both send methods first make sure the
 * notification channel exists, then attach a PendingIntent that opens MainActivity with the action
 * type and value as extras. All notifications share one channel ID and one notification ID.
 */
package de.belsarex.nlc21cm21.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.R;

public class NotificationHelper {

    public static final String CHANNEL_ID = "de.belsarex.nlc21cm21";
    /**
     * With one constant ID, each posted notification replaces the previous one still shown, so
     * only the latest is visible.
     */
    public static final int NOTIFICATION_ID = 310807;

    public static void sendNotification(RemoteMessage.Notification notification, Context context, String action_type, String action_value) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before notify or the notification is not
        // shown; calling this again with the same ID does not add a second channel.
        NotificationHelper.makeNotificationChannel(manager);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.notifiction_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_big))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(NotificationHelper.getResultPendingIntent(context, action_type, action_value))
                .setAutoCancel(true);

        manager.notify(NotificationHelper.NOTIFICATION_ID, builder.build());
    }

    /**
     * Same as sendNotification, for data messages where title and body arrive as plain strings
     * instead of a notification part.
     */
    public static void sendDataNotification(String title, String body, Context context, String action_type, String action_value) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.makeNotificationChannel(manager);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.notifiction_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_big))
                .setContentTitle(title)
                .setContentText(body)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(NotificationHelper.getResultPendingIntent(context, action_type, action_value))
                .setAutoCancel(true);

        manager.notify(NotificationHelper.NOTIFICATION_ID, builder.build());
    }

    /**
     * addParentStack adds any parent activities declared for MainActivity, so Back from the opened
     * screen leads through them. Every call uses request code 0 with FLAG_UPDATE_CURRENT, so the
     * newest extras replace those in an earlier matching PendingIntent.
     */
    public static PendingIntent getResultPendingIntent(Context context, String action_type, String action_value) {
        Intent resultIntent = new Intent(context, MainActivity.class);

        resultIntent.putExtra("action_type", action_type);
        resultIntent.putExtra("action_value", action_value);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void makeNotificationChannel(NotificationManager manager) {
        // Channels exist only from API 26; below it nothing is created and NotificationCompat
        // ignores the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = "NCL CM21";
            String description = "NLC CM21 Infos";
            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as
            // heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NotificationHelper.CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 200, pause 300, vibrate 400, pause 500.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            manager.createNotificationChannel(mChannel);
        }
    }
}
