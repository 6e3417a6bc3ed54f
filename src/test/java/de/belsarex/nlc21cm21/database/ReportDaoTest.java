package de.belsarex.nlc21cm21.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.belsarex.nlc21cm21.TestSupport;
import de.belsarex.nlc21cm21.objects.Report;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportDaoTest {

    private ReportDao dao;

    @Before
    public void newDatabase() throws Exception {
        TestSupport.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        dao = AppDatabase.getInstance(context).reportDao();
    }

    private static Report report(String id, String type, String title) {
        Report report = new Report();
        report.setId(id);
        report.setType(type);
        report.setSbtype("image");
        report.setTitle(title);
        return report;
    }

    @Test
    public void typesAreListedOnceAndReportsFoundByTypeAndId() throws Exception {
        TestSupport.inBackground(() -> {
            dao.insertReportList(new Report[]{report("1", "A", "eins"), report("2", "B", "zwei"), report("3", "A", "drei")});
            return null;
        });

        assertEquals(Arrays.asList("A", "B"), TestSupport.inBackground(() -> dao.getReportTypes()));
        List<Report> typeA = TestSupport.inBackground(() -> dao.getReportsByType("A"));
        assertEquals(2, typeA.size());
        assertEquals("zwei", TestSupport.inBackground(() -> dao.getReportByID("2")).getTitle());
        assertNull(TestSupport.inBackground(() -> dao.getReportByID("4")));
    }

    @Test
    public void aNewListReplacesTheStoredOneInFull() throws Exception {
        TestSupport.inBackground(() -> {
            dao.insertReportList(new Report[]{report("1", "A", "eins"), report("2", "B", "zwei")});
            dao.deleteAllReports();
            dao.insertReportList(new Report[]{report("2", "C", "zwei neu")});
            return null;
        });

        assertEquals(Arrays.asList("C"), TestSupport.inBackground(() -> dao.getReportTypes()));
        assertNull(TestSupport.inBackground(() -> dao.getReportByID("1")));
        assertEquals("zwei neu", TestSupport.inBackground(() -> dao.getReportByID("2")).getTitle());
    }
}
