/*
 * Robolectric tests of the contact screens. Each test starts a logged-in MainActivity over
 * FakeContactsProvider's four contacts and opens the "contacts" or "importcontacts" action. It
 * then either picks contacts and uploads them, or checks which screen is reached. The upload tests
 * read the answer from the result dialog through uploadResult and compare it with the expected
 * count of received contacts.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.belsarex.nlc21cm21.fragments.ContactFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen, so that every contact is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContactsTest {

    private MainActivity activity;

    @Before
    public void logIn() {
        // Registers the fake under the real contacts authority, so the app's contact queries reach
        // FakeContactsProvider; its onCreate also clears the recorded cursors.
        Robolectric.setupContentProvider(FakeContactsProvider.class, FakeContactsProvider.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Each test starts from a logged-in MainActivity, using the intent that
        // TestSupport.login() supplies.
        activity = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
    }

    /** The text of the upload's result dialog, once the server has answered. */
    private String uploadResult() {
        // The latest dialog may still be another one, such as the confirmation, so only a showing
        // dialog that holds response_text counts as the result.
        TestSupport.waitFor("the upload's result", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.response_text) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.response_text)).getText().toString();
    }

    @Test
    public void pickedContactsAreUploaded() {
        MainActivity.openAction("contacts", null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listViewContacts);
        // Four rows, one for each person the fake provider holds.
        TestSupport.waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        FloatingActionButton upload = activity.findViewById(R.id.uploadButton);

        // Two of the four contacts are picked, so the expected answer counts two received.
        TestSupport.tapText(list, "Adler, Anna");
        TestSupport.tapText(list, "Becker, Clara");
        // The upload button must be shown, or about to be, once a contact is picked.
        assertTrue(upload.isOrWillBeShown());
        upload.performClick();

        assertEquals("2 Kontakte empfangen", uploadResult());
    }

    @Test
    public void theContactsLoadOnceTheirPermissionIsGranted() {
        // With the permission denied at first, the contacts can only appear through the permission
        // result handled below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity.openAction("contacts", null);
        shadowOf(Looper.getMainLooper()).idle();
        ContactFragment fragment = (ContactFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Delivers the granted result straight to the fragment, with request code 1, as the system
        // would after the user agreed.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView list = activity.findViewById(R.id.listViewContacts);
        TestSupport.waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void allContactsAreUploadedAfterAsking() {
        MainActivity.openAction("importcontacts", null);
        TestSupport.tapText(activity, activity.getString(R.string.alle_kontakte));
        // Tapping the all-contacts entry asks first; confirming with the positive button starts
        // the upload of all four contacts.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("4 Kontakte empfangen", uploadResult());
    }

    @Test
    public void pickContactsOpensTheContactList() {
        MainActivity.openAction("importcontacts", null);
        TestSupport.tapText(activity, activity.getString(R.string.kontakte_auswaehlen));

        // The pick entry replaces the screen with ContactFragment in fragment_container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactFragment);
    }
}
