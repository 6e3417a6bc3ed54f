package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.fragments.VideoFragment;
import de.belsarex.nlc21cm21.objects.video.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private MainActivity activity;
    private final File intro = new File(TestSupport.videoFolder(), "intro.mp4");
    private final File old = new File(TestSupport.videoFolder(), "old.mp4");

    @Before
    public void logIn() throws Exception {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
    }

    @After
    public void removeFiles() {
        intro.delete();
        old.delete();
    }

    private RecyclerView groups() {
        return activity.findViewById(R.id.videogroup_list);
    }

    @Test
    public void aGroupsVideoStreamsInThePlayer() {
        TestSupport.tapText(activity, "Videos");
        TestSupport.waitFor("the groups", () -> groups().getAdapter().getItemCount() == 2);
        TestSupport.tapText(activity, "Grundlagen");
        TestSupport.tapText(activity, "Einführung");

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(TestSupport.stubUrl() + "video/intro.mp4", play.getStringExtra("VIDEO_FILE"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(TestSupport.stubUrl() + "video/intro.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void aRequestedGroupNotStoredYetOpensAnEmptyList() {
        MainActivity.openAction("video", "42");
        TestSupport.waitFor("the video list", VideoFragment::isVideoListVisible);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.video_list)).getAdapter().getItemCount());
    }

    @Test
    public void goingBackBeforeAGroupsVideosAreReadLeavesTheAppRunning() throws Exception {
        MainActivity.openAction("video", null);
        TestSupport.waitFor("the groups", () -> groups().getAdapter().getItemCount() == 2);
        List<Throwable> thrown = TestSupport.backBeforeTheDatabaseAnswers(activity, VideoFragment.class,
                () -> MainActivity.openAction("video", "1"));
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void anItemNoLongerServedIsDeletedWithItsFile() throws Exception {
        VideoItem gone = new VideoItem();
        gone.setId("99");
        gone.setGroupId("1");
        gone.setVideoSrc("video/old.mp4");
        ArrayList<VideoItem> stored = new ArrayList<>();
        stored.add(gone);
        Context context = activity.getApplicationContext();
        TestSupport.inBackground(() -> {
            AppDatabase.getInstance(context).videoItemDao().insertVideoList(stored);
            return null;
        });
        assertTrue(old.createNewFile());
        assertTrue(intro.createNewFile());

        MainActivity.openAction("video", null);
        TestSupport.waitFor("the groups", () -> groups().getAdapter().getItemCount() == 2);

        assertNull(TestSupport.inBackground(() -> AppDatabase.getInstance(context).videoItemDao().getVideoByID("99")));
        assertNotNull(TestSupport.inBackground(() -> AppDatabase.getInstance(context).videoItemDao().getVideoByID("11")));
        assertFalse(old.exists());
        assertTrue(intro.exists());
    }

    @Test
    public void aVideoIsDownloadedAndADownloadedOneDeletedAfterAsking() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.openAction("video", null);
        TestSupport.tapText(activity, "Grundlagen");
        View row = TestSupport.rowOf(activity, "Einführung");
        row.findViewById(R.id.downloadButton).performClick();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        long id = VideoFragment.loadingItems.keySet().iterator().next();
        assertEquals("11", VideoFragment.loadingItems.get(id));
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(TestSupport.stubUrl() + "video/intro.mp4", shadowOf(request).getUri().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadProgress).getVisibility());

        // The download manager has written the file.
        assertTrue(intro.createNewFile());
        row.findViewById(R.id.downloadButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(intro.exists());
        assertEquals(activity.getString(R.string.dateigeloescht), ShadowToast.getTextOfLatestToast());
    }
}
