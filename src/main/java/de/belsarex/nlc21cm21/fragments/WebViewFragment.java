/*
 * Shows a server page in a JavaScript-enabled WebView and turns calendar links into calendar
 * entries. newInstance stores the URL in the fragment's arguments, and onCreateView loads it. The
 * WebViewClient intercepts every navigation: a link whose action query parameter is getICalEvent
 * starts GetEventAsyncTask with the link's id, and any other link loads in the same view.
 * saveEventInCalendar builds the description and location from an Event and opens the system
 * calendar's insert screen.
 */
package de.belsarex.nlc21cm21.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.objects.Event;
import de.belsarex.nlc21cm21.servercalls.GetEventAsyncTask;

/**
 * Shows a server page in the login's session (LoginActivity put its cookies into the WebView's
 * cookie store). Links open inside the view; a calendar link is not loaded but saves its event.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    /**
     * The URL is stored in the arguments rather than a field, so it survives the fragment being
     * recreated by the fragment manager.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Calling equals on the constant also handles a link with no action parameter,
                // whose value is null.
                if ("getICalEvent".equals(uri.getQueryParameter("action"))) {
                    new GetEventAsyncTask(WebViewFragment.this).execute(uri.getQueryParameter("id"));
                } else {
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates by itself; plain
                // links are loaded with loadUrl in the same view instead.
                return true;
            }
        });
        // The arguments exist only when the fragment was made through newInstance.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    /**
     * Opens the calendar's insert screen with the event's fields; null (no event) shows an error.
     * startTime comes in seconds since 1970.
     */
    public void saveEventInCalendar(Event event) {
        if (event == null) {
            Toast.makeText(getContext(), R.string.fehler, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null event text starts the description empty. The webinar link and the meeting id each
        // go on a new line when present.
        StringBuilder description = new StringBuilder(event.getLr_eventtext() == null ? "" : event.getLr_eventtext());
        if (event.getLr_webinarlink() != null) {
            description.append("\n").append(event.getLr_webinarlink());
        }
        if (event.getLr_meetingid() != null) {
            description.append("\n").append(getString(R.string.meeting_id)).append(" ").append(event.getLr_meetingid());
        }
        // "location, street, postal city", leaving out what the event lacks.
        String city = ((event.getLr_postal() == null ? "" : event.getLr_postal()) + " "
                + (event.getLr_city() == null ? "" : event.getLr_city())).trim();
        StringBuilder location = new StringBuilder();
        // Example: location "Hall A", street null, postal "12345" and city null give city "12345"
        // and the location "Hall A, 12345".
        for (String part : new String[]{event.getLr_location(), event.getLr_street(), city}) {
            if (part != null && !part.equals("")) {
                location.append(location.length() == 0 ? "" : ", ").append(part);
            }
        }
        // startTime is parsed from a string and multiplied by 1000 for milliseconds, for example
        // "3600" becomes 3600000. A null or non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(event.getStartTime()) * 1000)
                .putExtra(CalendarContract.Events.DESCRIPTION, description.toString())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location.toString());
        // startActivity throws ActivityNotFoundException when no installed app handles
        // ACTION_INSERT for calendar events.
        startActivity(intent);
    }
}
