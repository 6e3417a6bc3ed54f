package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.objects.Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void theReportActionShowsTheStoredReportAndSharesItsLink() throws Exception {
        TestSupport.resetDatabase();
        Report report = new Report();
        report.setId("102");
        report.setType("Erfolgsgeschichten");
        report.setSbtype("image");
        report.setTitle("Bens Auszeichnung");
        report.setDescription("Ben wurde ausgezeichnet.");
        report.setCompositSrc("img/report102.png");
        report.setShareLink("https://example.org/report/102");
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.inBackground(() -> {
            AppDatabase.getInstance(context).reportDao().insertReportList(new Report[]{report});
            return null;
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
        TestSupport.tapText(main, "Bericht der Woche");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("102", open.getStringExtra("intent_report"));

        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        TextView title = activity.findViewById(R.id.report_title);
        TestSupport.waitFor("the report", () -> "Bens Auszeichnung".equals(title.getText().toString()));
        assertEquals("Ben wurde ausgezeichnet.", ((TextView) activity.findViewById(R.id.report_descr)).getText().toString());
        assertEquals("Erfolgsgeschichten", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.videoOverlay).getVisibility());

        activity.findViewById(R.id.fab_share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/report/102", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
