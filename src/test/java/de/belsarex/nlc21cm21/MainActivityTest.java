/*
 * Checks navigation inside MainActivity after a real login. The menu's sub-items and the bottom
 * bar each put a fragment into fragment_container. The back key first closes an inner list and
 * only then leaves the screen. Each test starts from a reset database singleton and a new activity
 * built from the intent TestSupport.login returns.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.belsarex.nlc21cm21.fragments.ContactFragment;
import de.belsarex.nlc21cm21.fragments.MenuFragment;
import de.belsarex.nlc21cm21.fragments.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void logIn() throws Exception {
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
    }

    /**
     * The fragment currently in the container, or null before any transaction has put one there.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aSubItemOfTheMenuOpensItsScreen() {
        assertTrue(shown() instanceof MenuFragment);
        TestSupport.tapText(activity, "Kontakte");
        TestSupport.waitFor("the sub-items", () -> TestSupport.findText(activity.getWindow().getDecorView(), "Kontakte auswählen") != null);
        View subItem = TestSupport.findText(activity.getWindow().getDecorView(), "Kontakte auswählen");
        // The sub-item's text sits in a row whose parent is the ListView. So the click is sent to
        // the list itself with the row's index, which runs the list's item-click listener.
        ListView list = (ListView) subItem.getParent().getParent();
        list.performItemClick(subItem, list.indexOfChild((View) subItem.getParent()), 0);
        // Fragment transactions are posted to the main looper, so idling runs them before the
        // fragment and title are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown() instanceof ContactFragment);
        assertEquals("Kontakte auswählen", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theBottomBarOpensItsScreenAndBackClosesTheInnerListFirst() {
        TestSupport.tapText(activity.findViewById(R.id.bottom_bar), "Videos");
        assertTrue(shown() instanceof VideoFragment);
        TestSupport.tapText(activity, "Training");
        TestSupport.waitFor("the group's videos", VideoFragment::isVideoListVisible);
        assertEquals("Training", activity.getSupportActionBar().getSubtitle());

        // The first back press only closes the group's video list and stays on VideoFragment.
        // isVideoListVisible is static, so it is read without the fragment instance.
        activity.onBackPressed();
        assertTrue(shown() instanceof VideoFragment);
        assertTrue(!VideoFragment.isVideoListVisible());

        activity.onBackPressed();
        // The second back press leaves the screen, and idling runs the pending transaction that
        // brings back MenuFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof MenuFragment);
    }
}
