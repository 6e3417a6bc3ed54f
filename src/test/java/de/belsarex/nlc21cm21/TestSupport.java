package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import de.belsarex.nlc21cm21.database.AppDatabase;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in server's URL (STUB_URL, set by .ci/run), waiting for the
 * app's background work, a login through the app's own LoginActivity, and a fresh database.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static String stubUrl() {
        String url = System.getenv("STUB_URL");
        assertNotNull("STUB_URL must name the running stand-in server (see README)", url);
        return url.endsWith("/") ? url : url + "/";
    }

    /** Points the app at the stand-in server, as ServerChoiceActivity does for a real one. */
    public static void useStub() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SERVER", stubUrl()).commit();
    }

    /** Runs the main looper until the condition holds; the app's threads and tasks go on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's background work run for a while, for checks that something did not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Logs in to the stand-in through LoginActivity and returns the intent it opens MainActivity
     * with.
     */
    public static Intent login() {
        return login(null);
    }

    /** Logs in through LoginActivity started with this intent, as the app started it. */
    public static Intent login(Intent start) {
        useStub();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login_button).performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the main screen", () -> login.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        while (main != null && !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(main);
        return main;
    }

    /** The shown view whose text is the given one, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a view with this text shows in the activity, then taps it. */
    public static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a view with this text shows under root, then taps it or the row that holds it. */
    public static void tapText(View root, String text) {
        waitFor("\"" + text + "\"", () -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list that holds the view with this text. */
    public static View rowOf(Activity activity, String text) {
        waitFor("\"" + text + "\"", () -> findText(activity.getWindow().getDecorView(), text) != null);
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The folder the app downloads its videos to, made for a test's files. */
    public static File videoFolder() {
        File folder = new File("/sdcard/Android/data/de.belsarex.nlc21cm21/files/");
        folder.mkdirs();
        return folder;
    }

    /**
     * Opens a screen of the activity while no other thread can reach the app's database, goes back
     * before the screen's two queries are answered, then lets them go on; returns what the
     * screen's threads threw.
     */
    public static List<Throwable> backBeforeTheDatabaseAnswers(Activity activity, Class<?> screen, Runnable open) throws InterruptedException {
        AppDatabase.getInstance(activity);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        List<Thread> queries = new ArrayList<>();
        try {
            synchronized (AppDatabase.class) {
                open.run();
                waitFor("the screen's queries", () -> {
                    queries.clear();
                    for (Thread thread : Thread.getAllStackTraces().keySet()) {
                        for (StackTraceElement frame : thread.getStackTrace()) {
                            if (thread.getState() == Thread.State.BLOCKED && frame.getClassName().startsWith(screen.getName() + "$")) {
                                queries.add(thread);
                                break;
                            }
                        }
                    }
                    return queries.size() == 2;
                });
                activity.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (Thread query : queries) {
                query.join(15000);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    /** The app keeps one database per process; each test starts on a new one. */
    public static void resetDatabase() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Room refuses the main thread, as the app's own code never uses it for the database. */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
