package de.belsarex.nlc21cm21.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.belsarex.nlc21cm21.objects.Report;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ReportDaoTest {

    private ReportDao dao;

    @Before
    public void newDatabase() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        dao = AppDatabase.getInstance(context).reportDao();
    }

    private static <T> T run(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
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
        run(() -> {
            dao.insertReportList(new Report[]{report("1", "A", "eins"), report("2", "B", "zwei"), report("3", "A", "drei")});
            return null;
        });

        assertEquals(Arrays.asList("A", "B"), run(() -> dao.getReportTypes()));
        List<Report> typeA = run(() -> dao.getReportsByTpe("A"));
        assertEquals(2, typeA.size());
        assertEquals("zwei", run(() -> dao.getReportByID("2")).getTitle());
        assertNull(run(() -> dao.getReportByID("4")));
    }

    @Test
    public void aNewListReplacesTheStoredOneInFull() throws Exception {
        run(() -> {
            dao.insertReportList(new Report[]{report("1", "A", "eins"), report("2", "B", "zwei")});
            dao.deleteAllReports();
            dao.insertReportList(new Report[]{report("2", "C", "zwei neu")});
            return null;
        });

        assertEquals(Arrays.asList("C"), run(() -> dao.getReportTypes()));
        assertNull(run(() -> dao.getReportByID("1")));
        assertEquals("zwei neu", run(() -> dao.getReportByID("2")).getTitle());
    }
}
