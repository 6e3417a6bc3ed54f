/*
 * Drives LoginActivity under Robolectric against the stub server that TestSupport.stubUrl names.
 * One test logs in through TestSupport.login and checks what a successful login leaves behind. The
 * other walks through the refusals in order. Each of its clicks finds one more field filled in, so
 * the message checked is the one for the next gap. Its last click cuts the network only after the
 * credentials are complete, so only the missing connection can refuse it.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import de.belsarex.nlc21cm21.objects.LoginDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void aLoginKeepsTheSessionAndOpensTheMainScreen() {
        Intent main = TestSupport.login();

        // MainActivity's intent carries the login result as a serializable extra. Its public key
        // is the one returned for the demo/demo123 account that TestSupport.login types.
        LoginDTO login = (LoginDTO) main.getSerializableExtra("loginDTO");
        assertEquals("PK-7f3a9c21", login.getPublicKey());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only the form of the session id is checked, since its value changes per login. Each
        // preference stores a whole cookie string, name=value, not just the value.
        assertTrue(prefs.getString("PHPSESSID", "").matches("PHPSESSID=\\w+"));
        assertEquals("FE_USER_AUTH=demo", prefs.getString("FE_USER_AUTH", ""));
        assertEquals("APP-PUBLICKEY=PK-7f3a9c21", prefs.getString("APP-PUBLICKEY", ""));
        // The stored session cookie must also be in the WebView cookie store for the stub server's
        // URL. This ties web content loaded from there to the same session.
        assertTrue(CookieManager.getInstance().getCookie(TestSupport.stubUrl()).contains(prefs.getString("PHPSESSID", "")));
        // The push topics are subscribed through the app's Firebase instance.
        assertFalse(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void wrongOrMissingInputIsRefused() {
        TestSupport.useStub();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.password);

        // With both fields empty the check fails at once, before any wait. So login_error1 is
        // decided on the device without a server answer.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.login_error1), ShadowToast.getTextOfLatestToast());

        // A user name alone moves the refusal on to the second message, login_error2.
        user.setText("demo");
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.login_error2), ShadowToast.getTextOfLatestToast());

        password.setText("falsch");
        activity.findViewById(R.id.login_button).performClick();
        // Complete but wrong credentials reach the server, and its refusal arrives later from
        // another thread, hence waitFor. The activity must stay open after it.
        TestSupport.waitFor("the server's answer", () -> "Benutzername oder Passwort falsch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Every network the shadow ConnectivityManager knows is marked disconnected, so the next
        // click with complete credentials meets the no-network case.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        activity.findViewById(R.id.login_button).performClick();
        // The snackbar's text view exists only while a snackbar is shown, so waiting for it to
        // appear is the signal.
        TestSupport.waitFor("the snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.no_network),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
