/*
 * Receives push messages and turns those that carry a non-empty data map into a local notification
 * through NotificationHelper. The action_type and action_value entries of the data map are passed
 * along in both cases.
 */
package de.belsarex.nlc21cm21.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.belsarex.nlc21cm21.utils.NotificationHelper;

import java.util.Map;

public class AHFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shows a notification for incoming messages that carry a data payload,
     * using the notification part if present, otherwise the data fields.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if (notification != null) {
                // Missing action_type or action_value keys are passed on as null.
                NotificationHelper.sendNotification(notification, this, data.get("action_type"),
                        data.get("action_value"));
            } else if (data != null) {
                // The title and body are taken from the data keys "title" and "body". Either one
                // is null when its key is absent.
                String title = data.get("title");
                String message = data.get("body");
                NotificationHelper.sendDataNotification(title, message, this, data.get("action_type"),
                        data.get("action_value"));
            }
        }
    }

    @Override
    public void onNewToken(String token) {
    }

    /**
     * Log tag used for the debug output of each received data payload.
     */
    private static final String TAG = "FirebaseMessageService";
}
