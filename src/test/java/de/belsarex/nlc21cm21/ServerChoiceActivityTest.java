/*
 * Checks that ServerChoiceActivity writes the chosen base URL into the SERVER default preference
 * and moves on to LoginActivity. The two server buttons are covered, and so is a click on the
 * title, which selects a test server and confirms it with a toast.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceActivityTest {

    @Test
    public void eachButtonStoresItsServerAndOpensTheLogin() {
        // Parallel arrays: the button at index i must store the URL at index i. Both URLs end in a
        // slash.
        int[] buttons = {R.id.button_cm21, R.id.button_nlc};
        String[] servers = {"https://server-one.example/", "https://server-two.example/"};
        for (int i = 0; i < buttons.length; i++) {
            // A new activity for each button, since a click finishes the one before.
            ServerChoiceActivity activity = Robolectric.buildActivity(ServerChoiceActivity.class).setup().get();
            activity.findViewById(buttons[i]).performClick();

            assertEquals(servers[i], PreferenceManager.getDefaultSharedPreferences(activity).getString("SERVER", null));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theHiddenActionStoresTheTestServerAndSaysSo() {
        ServerChoiceActivity activity = Robolectric.buildActivity(ServerChoiceActivity.class).setup().get();
        // The title view carries its own click action, which leads to LoginActivity like the
        // buttons. Whether it finishes the activity is not checked here.
        activity.findViewById(R.id.server_choice_title).performClick();

        assertEquals("https://test-server.example/", PreferenceManager.getDefaultSharedPreferences(activity).getString("SERVER", null));
        assertEquals("Testumgebung gestartet!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
