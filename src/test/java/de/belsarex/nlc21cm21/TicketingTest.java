/*
 * Tests event admission. TicketingLoginActivity, reached from the main menu, checks an event id
 * and password and opens TicketingScannerActivity. The scanner sends ticket ids, typed in or read
 * from a QR code, to the server and shows its answer. Every test first points SERVER at the stub
 * server. Each scanner is built for event 7 with the camera permission granted. A result shows in
 * the status text, title text, admission count and background colour, and resets after five
 * seconds of main-looper time.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TicketingTest {

    @Before
    public void useStub() {
        TestSupport.useStub();
    }

    private TicketingScannerActivity scanner() {
        // Event 7 and its title, the extras the login screen passes on, as the first test
        // confirms.
        Intent intent = new Intent().putExtra("EVENT_ID", "7").putExtra("EVENT_TITLE", "Jahrestagung 2026");
        // Granted before the activity is built, since the scanner view is created during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(TicketingScannerActivity.class, intent).setup().get();
    }

    private static String text(TicketingScannerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(TicketingScannerActivity activity) {
        // Reads the status background as a plain colour; the cast holds only while the background
        // is a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor();
    }

    @Test
    public void theEventLoginOpensTheScannerAndIsPrefilledNextTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
        TestSupport.tapText(main, "Einlass");
        Intent open = shadowOf(main).getNextStartedActivity();
        TicketingLoginActivity activity = Robolectric.buildActivity(TicketingLoginActivity.class, open).setup().get();
        EditText eventId = activity.findViewById(R.id.eventId);
        EditText password = activity.findViewById(R.id.eventPassword);

        // Empty fields give event_login_error1 at once, with no server answer awaited.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.event_login_error1), ShadowToast.getTextOfLatestToast());
        eventId.setText("7");
        password.setText("falsch");
        activity.findViewById(R.id.login_button).performClick();
        // A wrong password for event 7 is refused with a literal text, not a string resource.
        TestSupport.waitFor("the refusal", () -> "Event-ID oder Passwort falsch".equals(ShadowToast.getTextOfLatestToast()));

        password.setText("geheim");
        activity.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor("the scanner", activity::isFinishing);
        // The scanner intent carries the event id and the event's title, which the user never
        // typed.
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketingScannerActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("7", scanner.getStringExtra("EVENT_ID"));
        assertEquals("Jahrestagung 2026", scanner.getStringExtra("EVENT_TITLE"));

        // A fresh login screen without an intent shows the last accepted id and password, which
        // shows they were stored.
        TicketingLoginActivity again = Robolectric.buildActivity(TicketingLoginActivity.class).setup().get();
        assertEquals("7", ((EditText) again.findViewById(R.id.eventId)).getText().toString());
        assertEquals("geheim", ((EditText) again.findViewById(R.id.eventPassword)).getText().toString());
    }

    @Test
    public void aTypedTicketIsAdmittedOnceAndTheStatusResetsAfterFiveSeconds() {
        TicketingScannerActivity activity = scanner();
        // The toggle must show the text input before an id can be typed.
        activity.findViewById(R.id.toggle_input_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textinput_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.ticket_id_edittext)).setText("T-101");

        activity.findViewById(R.id.sendIdButton).performClick();
        TestSupport.waitFor("the admission", () -> "Zutritt gewährt".equals(text(activity, R.id.status_message)));
        assertEquals("Ben Beispiel", text(activity, R.id.titleText));
        assertEquals(ContextCompat.getColor(activity, R.color.ticket_success), background(activity));
        // The count after the first admission is kept to show that the repeat does not raise it.
        int count = Integer.parseInt(text(activity, R.id.countText));

        activity.findViewById(R.id.sendIdButton).performClick();
        // Sending the same id again is refused as already admitted, in the error colour.
        TestSupport.waitFor("the refusal", () -> text(activity, R.id.status_message).contains("bereits eingelassen"));
        assertEquals(ContextCompat.getColor(activity, R.color.ticket_error), background(activity));
        assertEquals(count, Integer.parseInt(text(activity, R.id.countText)));

        // Advancing the looper clock by five seconds runs the delayed reset: the status image is
        // hidden and the default background colour returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.status_image).getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.colorSecondaryDark), background(activity));
    }

    private static BarcodeCallback scanCallback(TicketingScannerActivity activity) throws Exception {
        BarcodeView barcodeView = ((DecoratedBarcodeView) activity.findViewById(R.id.qrcodeScanner)).getBarcodeView();
        // BarcodeView's callback field is private, so reflection fetches the callback the activity
        // registered. This lets a scan be faked without a camera.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (BarcodeCallback) field.get(barcodeView);
    }

    private static BarcodeResult qrCode(String text) {
        // A QR result with no raw bytes, no points and no source image, enough for the callback to
        // read its text.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    @Test
    public void aQrCodeIsSentOnceWhileItStaysInView() throws Exception {
        TicketingScannerActivity activity = scanner();
        BarcodeCallback callback = scanCallback(activity);
        BarcodeResult result = qrCode("T-102");

        // T-102 is admitted with the title VIP.
        callback.barcodeResult(result);
        TestSupport.waitFor("the admission", () -> "VIP".equals(text(activity, R.id.titleText)));
        assertEquals("Zutritt gewährt", text(activity, R.id.status_message));

        // The same result again while the code stays in view must not be sent. If it were, the
        // status would turn to the repeat refusal, and settle gives that a second to happen.
        callback.barcodeResult(result);
        TestSupport.settle();
        assertEquals("Zutritt gewährt", text(activity, R.id.status_message));
    }

    @Test
    public void noAnswerFromTheServerShowsTheAppsErrorAndTheCodeCanBeScannedAgain() throws Exception {
        int closedPort;
        // Binding port 0 picks a free loopback port. Closing the socket at the end of the try
        // leaves a port where nothing listens, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        TicketingScannerActivity activity = scanner();
        // The server is changed after the activity is built, so the test relies on it being read
        // from preferences when the id is sent.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("SERVER", "http://127.0.0.1:" + closedPort + "/").commit();
        activity.findViewById(R.id.toggle_input_button).performClick();
        ((EditText) activity.findViewById(R.id.ticket_id_edittext)).setText("T-100");
        activity.findViewById(R.id.sendIdButton).performClick();

        // A failed request shows the app's own fehler string rather than any server text.
        TestSupport.waitFor("the error", () -> activity.getString(R.string.fehler).equals(text(activity, R.id.status_message)));
        assertEquals(ContextCompat.getColor(activity, R.color.ticket_error), background(activity));

        TestSupport.useStub();
        // Back on the stub server, the five-second reset runs, and then the same code is scanned
        // and admitted. So a failed send leaves the code open for a later scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        scanCallback(activity).barcodeResult(qrCode("T-100"));
        TestSupport.waitFor("the admission", () -> "Anna Muster".equals(text(activity, R.id.titleText)));
    }
}
