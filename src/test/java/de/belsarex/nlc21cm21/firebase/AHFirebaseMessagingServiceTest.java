package de.belsarex.nlc21cm21.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import de.belsarex.nlc21cm21.LoginActivity;
import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.TestSupport;
import de.belsarex.nlc21cm21.fragments.VideoFragment;
import de.belsarex.nlc21cm21.utils.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AHFirebaseMessagingServiceTest {

    private Notification receive(Bundle message) {
        AHFirebaseMessagingService service = Robolectric.setupService(AHFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensItsVideoGroup() throws Exception {
        TestSupport.resetDatabase();
        MainActivity running = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
        // The groups are stored by an earlier visit of the videos.
        MainActivity.openAction("video", null);
        TestSupport.waitFor("the groups", () -> running.findViewById(R.id.videogroup_list) != null
                && ((RecyclerView) running.findViewById(R.id.videogroup_list)).getAdapter().getItemCount() == 2);

        Bundle message = new Bundle();
        message.putString("title", "Neues Video");
        message.putString("body", "Jetzt ansehen");
        message.putString("action_type", "video");
        message.putString("action_value", "2");
        Notification notification = receive(message);
        assertEquals("Neues Video", shadowOf(notification).getContentTitle().toString());
        assertEquals("Jetzt ansehen", shadowOf(notification).getContentText().toString());

        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap[tap.length - 1]).setup().get();
        TestSupport.waitFor("the group's videos", () -> VideoFragment.isVideoListVisible()
                && "Training".equals(String.valueOf(opened.getSupportActionBar().getSubtitle())));
        assertEquals(2, ((RecyclerView) opened.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }

    @Test
    public void aTapWithNoLoginInTheProcessOpensItsActionAfterTheLogin() {
        Bundle message = new Bundle();
        message.putString("title", "Termine");
        message.putString("action_type", "webview");
        message.putString("action_value", "page.html");
        Intent[] tap = shadowOf(receive(message).contentIntent).getSavedIntents();

        MainActivity.loginDTO = null;
        MainActivity first = Robolectric.buildActivity(MainActivity.class, tap[tap.length - 1]).setup().get();
        Intent login = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        MainActivity opened = Robolectric.buildActivity(MainActivity.class, TestSupport.login(login)).setup().get();
        WebView page = opened.findViewById(R.id.webview);
        assertEquals(TestSupport.stubUrl() + "page.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theNotificationBlockWinsOverTheDataTitle() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", "Aus dem Block");
        message.putString("gcm.notification.body", "Text aus dem Block");
        message.putString("title", "Aus den Daten");
        message.putString("action_type", "menu");
        Notification notification = receive(message);

        assertEquals("Aus dem Block", shadowOf(notification).getContentTitle().toString());
        assertEquals("Text aus dem Block", shadowOf(notification).getContentText().toString());
    }
}
