/*
 * Checks that GroupAdapter puts each Group's title into the row's group_title_textview, in list
 * order, using a bare activity and no data from a provider.
 */
package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import de.belsarex.nlc21cm21.adapter.GroupAdapter;
import de.belsarex.nlc21cm21.objects.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupAdapterTest {

    @Test
    public void eachGroupShowsItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        GroupAdapter adapter = new GroupAdapter(activity, R.layout.group_list_item,
                Arrays.asList(new Group("1", "Familie"), new Group("2", "Arbeit")));

        // Each row is built with no view to reuse. The ListView is passed only as the parent, and
        // no adapter is set on it.
        assertEquals("Familie", ((TextView) adapter.getView(0, null, list).findViewById(R.id.group_title_textview)).getText().toString());
        assertEquals("Arbeit", ((TextView) adapter.getView(1, null, list).findViewById(R.id.group_title_textview)).getText().toString());
    }
}
