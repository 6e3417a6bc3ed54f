package de.belsarex.nlc21cm21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void openThePage() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, TestSupport.login()).setup().get();
        TestSupport.tapText(activity, "Termine");
        webView = activity.findViewById(R.id.webview);
    }

    /** A link of the page as the WebView hands it to its client: resolved against the page. */
    private void follow(String link) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    @Test
    public void theCalendarLinkOfAPageOpensTheCalendarWithTheEvent() throws Exception {
        String page = TestSupport.stubUrl() + "page.html";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]*getICalEvent[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        follow(new URL(new URL(page), link.group(1).replace("&amp;", "&")).toString());

        TestSupport.waitFor("the calendar", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Webinar Frühjahr", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1775037600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Neuigkeiten zum Frühjahr\n" + TestSupport.stubUrl() + "webinar.html\nMeeting-ID: 123-456",
                calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Stadthalle, Hauptstraße 1, 10115 Berlin", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void anUnknownEventShowsAnErrorAndOtherLinksStayInTheView() {
        follow(TestSupport.stubUrl() + "appconnect.php?action=getICalEvent&id=999");
        TestSupport.waitFor("the error", () -> activity.getString(R.string.fehler).equals(ShadowToast.getTextOfLatestToast()));

        follow(TestSupport.stubUrl() + "other.html");
        assertEquals(TestSupport.stubUrl() + "other.html", shadowOf(webView).getLastLoadedUrl());

        // With no server set, no URL can be built, and the same error shows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SERVER", "").commit();
        ShadowToast.reset();
        follow(TestSupport.stubUrl() + "appconnect.php?action=getICalEvent&id=1");
        TestSupport.waitFor("the error without a server", () -> activity.getString(R.string.fehler).equals(ShadowToast.getTextOfLatestToast()));
    }
}
