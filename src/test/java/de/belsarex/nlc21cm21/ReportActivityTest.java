/*
 * Tests ReportActivity on one stored image report, reached through the menu's report item in
 * MainActivity as a user would reach it. openReportAndChoose builds that whole path and ends by
 * picking an entry of the share dialog by its index. Each test then checks what that entry
 * started: entry 1 shares the link as text, and entry 2 queues a download into the pictures
 * folder. Entry 0 hands the image itself on as a content URI.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.objects.Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /** Stores an image report, opens it through the menu's report item and picks a share menu entry. */
    private ReportActivity openReportAndChoose(int entry) throws Exception {
        // The singleton is reset before storing, so this test's database instance holds the
        // report.
        TestSupport.resetDatabase();
        Report report = new Report();
        report.setId("102");
        report.setType("Erfolgsgeschichten");
        report.setBoostid("b102");
        report.setSbtype("image");
        report.setTitle("Bens Auszeichnung");
        report.setDescription("Ben wurde ausgezeichnet.");
        // compositSrc is relative; the download test expects it appended to the stub URL. boostid
        // b102 names the saved file.
        report.setCompositSrc("img/report102.png");
        report.setShareLink("https://example.org/report/102");
        Context context = RuntimeEnvironment.getApplication();
        // Room refuses the main thread, so the insert runs on a worker, and get() blocks until it
        // is stored before any screen is built.
        TestSupport.inBackground(() -> {
            AppDatabase.getInstance(context).reportDao().insertReportList(new Report[]{report});
            return null;
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
        TestSupport.tapText(main, "Bericht der Woche");
        // Robolectric only records started activities, so the intent is captured and
        // ReportActivity is built from it by hand. Its id extra is what ties it to the stored
        // report.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("102", open.getStringExtra("intent_report"));

        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        TextView title = activity.findViewById(R.id.report_title);
        // The title is filled after a background read, hence the wait. As an image report, the
        // report hides the video overlay.
        TestSupport.waitFor("the report", () -> "Bens Auszeichnung".equals(title.getText().toString()));
        assertEquals("Ben wurde ausgezeichnet.", ((TextView) activity.findViewById(R.id.report_descr)).getText().toString());
        assertEquals("Erfolgsgeschichten", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.videoOverlay).getVisibility());

        activity.findViewById(R.id.fab_share).performClick();
        // clickOnItem picks by position, so the entry numbers tie each test to the dialog's item
        // order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        return activity;
    }

    @Test
    public void theReportActionShowsTheStoredReportAndSharesItsLink() throws Exception {
        ReportActivity activity = openReportAndChoose(1);
        // Sharing goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/report/102", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savingTheImageDownloadsItIntoThePicturesFolder() throws Exception {
        // Granted before the activity exists, so the save entry finds the storage permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportActivity activity = openReportAndChoose(2);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // stubUrl() always ends in a slash, so plain concatenation yields exactly one separator
        // before img/report102.png.
        assertEquals(Uri.parse(TestSupport.stubUrl() + "img/report102.png"), shadowOf(request).getUri());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The target is the report's boostid plus .jpg under LR-Images in the public pictures
        // folder, although the source is a png.
        assertEquals(Uri.fromFile(new File(pictures, "LR-Images/b102.jpg")), shadowOf(request).getDestination());
    }

    @Test
    public void sharingTheImageHandsItOnThroughTheFileProvider() throws Exception {
        // The host's part: Android creates the manifest's providers when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class, "de.belsarex.nlc21cm21.com.squareup.picasso");
        ReportActivity activity = openReportAndChoose(0);
        // A one-element array lets the lambda hand out the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] chooser = new Intent[1];
        // Picasso hands its result over after a batch delay on the host's clock.
        TestSupport.waitFor("the chooser", () -> {
            System.gc();
            // Each poll advances the main looper's clock by 250 ms, so posts delayed on that clock
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        // The chooser wraps a send intent whose EXTRA_STREAM must be a content URI of the app's
        // file provider, not a file path.
        Uri stream = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("de.belsarex.nlc21cm21.fileprovider", stream.getAuthority());
    }
}
