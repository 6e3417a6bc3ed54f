/*
 * Tests SocialListFragment inside MainActivity. Opening a report type lists its cards, and each
 * card opens its image or video. A card's share menu depends on the content type and on whether
 * the video is already on the device. The field saved is that local copy: tests create it to
 * switch the menu or to complete a pending share, and teardown deletes it. A tall screen keeps
 * every card laid out, since rowOf and shareChoice find cards by their shown text.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import de.belsarex.nlc21cm21.fragments.SocialListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that every card of a type is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SocialListFragmentTest {

    private MainActivity activity;
    /**
     * The local copy of report 101's video, in the folder the app downloads videos to.
     */
    private final File saved = new File(TestSupport.videoFolder(), "report101.mp4");

    @Before
    public void logIn() throws Exception {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
    }

    @After
    public void removeFiles() {
        // Deleted after every test so the next one starts without the local copy. delete() just
        // returns false when the file is absent.
        saved.delete();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTypesCardsOpenTheirImageOrVideo() {
        TestSupport.tapText(activity, "Erfahrungen");
        RecyclerView types = activity.findViewById(R.id.type_list);
        // The types load in the background; two types means the list is filled before one is
        // tapped.
        TestSupport.waitFor("the report types", () -> types.getAdapter().getItemCount() == 2);
        TestSupport.tapText(activity, "Erfolgsgeschichten");
        // isReportListVisible is static fragment state, read without an instance.
        TestSupport.waitFor("the report cards", SocialListFragment::isReportListVisible);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.report_list)).getAdapter().getItemCount());

        // Taps the preview of the card, not its title, since the preview opens the content.
        TestSupport.rowOf(activity, "Bens Auszeichnung").findViewById(R.id.preview_frame).performClick();
        Intent image = nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("img/report102.png", image.getStringExtra(ImageActivity.INTENT_IMAGE));

        TestSupport.rowOf(activity, "Annas Weg").findViewById(R.id.preview_frame).performClick();
        Intent video = nextStarted();
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        // A video is opened by its full URL, the stub base plus video/report101.mp4. An image, by
        // contrast, passes its relative path.
        assertEquals(TestSupport.stubUrl() + "video/report101.mp4", video.getStringExtra("VIDEO_FILE"));
    }

    @Test
    public void goingBackBeforeTheReportsAreReadLeavesTheAppRunning() throws Exception {
        // openAction is static and opens the screen from outside. The helper holds the database
        // lock so both queries block, presses back, and then lets them run.
        List<Throwable> thrown = TestSupport.backBeforeTheDatabaseAnswers(activity, SocialListFragment.class,
                () -> MainActivity.openAction("social", "Erfolgsgeschichten"));
        // An empty list means no background thread threw after the fragment was gone.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    /** The first entry of the share menu of the card with this title. */
    private String shareChoice(String title) {
        TestSupport.rowOf(activity, title).findViewById(R.id.shareButton).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only the first entry is read, as it is the one that changes with the content.
        return items.getAdapter().getItem(0).toString();
    }

    @Test
    public void theShareMenuOffersWhatTheContentAllows() throws Exception {
        // Opens the report list directly instead of tapping through the types.
        MainActivity.openAction("social", "Erfolgsgeschichten");
        assertEquals(activity.getString(R.string.video_save_share), shareChoice("Annas Weg"));
        assertEquals(activity.getString(R.string.shareimage), shareChoice("Bens Auszeichnung"));

        // createNewFile returns true only if the file did not exist, which asserts that no copy
        // was left over.
        assertTrue(saved.createNewFile());
        assertEquals(activity.getString(R.string.video_freigeben), shareChoice("Annas Weg"));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the video on the device, entry 1 shares the report page link.
        shadowOf(menu).clickOnItem(1);
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the report page for id 101 on the stub server, not the video file.
        assertEquals(TestSupport.stubUrl() + "report.html?id=101", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVideoToSaveAndShareIsSharedWhenItsOwnDownloadIsDone() throws Exception {
        MainActivity.openAction("social", "Erfolgsgeschichten");
        shareChoice("Annas Weg");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // loadingItems is keyed by download id; with one request queued, its only key is that
        // download.
        long id = SocialListFragment.loadingItems.keySet().iterator().next();

        // A completion for another id must be ignored: no second request and no chooser.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        assertNull(nextStarted());

        // The file now exists as if the download had written it.
        assertTrue(saved.createNewFile());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The matching completion starts the share chooser.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }
}
