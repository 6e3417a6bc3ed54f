/*
 * Fetches one event by id in the background and gives it to the fragment that started the task.
 * doInBackground POSTs to the appconnect endpoint with the WebView's cookie for the base URL,
 * joins a 200 body and parses it as an Event with Gson; onPostExecute then runs on the UI thread
 * and hands the result to saveEventInCalendar. That result is null when the request fails, the
 * status is not 200, the body is empty or not valid JSON, or the returned id differs from the
 * requested one.
 */
package de.belsarex.nlc21cm21.servercalls;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.fragments.WebViewFragment;
import de.belsarex.nlc21cm21.objects.Event;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetEventAsyncTask extends AsyncTask<String,Event,Event> {

    private static final String TAG = "CallFragment";

    private boolean success;
    private String data;
    private StringBuilder result;
    private WebViewFragment container;
    private HttpURLConnection urlConnection;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;

    public GetEventAsyncTask(WebViewFragment container)
    {
        this.container = container;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        editor = mPrefs.edit();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Event doInBackground(String... strings) {

        URL url;
        result = new StringBuilder();
        //URL-Parameters
        //action=getICalEvent
        //id=<ID of Event>
        try{
            // strings[0] is appended as given, so id 42 gives
            // ...appconnect.php?action=getICalEvent&id=42.
            url = new URL(Globals.getBaseUrl(container.getContext()) + "appconnect.php?action=getICalEvent&id=" + strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            //Send POST
            urlConnection.setRequestMethod("POST");
            //Set Cookie from the WebView
            String cookie = CookieManager.getInstance().getCookie(Globals.getBaseUrl(container.getContext()));
            // Reuses the cookies the WebView holds for the base URL, so this request carries the
            // same session as the WebView's pages.
            urlConnection.setRequestProperty("Cookie",cookie);
            //Set Content-Type
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Any other status leaves result empty; the code and message go to data, which
            // doInBackground does not return.
            if (urlConnection.getResponseCode() == 200) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
            else{
                data = urlConnection.getResponseCode() + ": " + urlConnection.getResponseMessage();
            }
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        finally {
            // Unset when the URL could not be built or opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        if (result != null){
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try {
                Event event = gson.fromJson(result.toString(), Event.class);
                if (event != null) {
                    // A reply for another event is dropped, so the caller receives either the
                    // event it asked for or null.
                    if (event.getId().equals(strings[0]) == true){
                        return event;
                    }
                }
            }
            catch (JsonSyntaxException exc) {
                exc.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Event event){
        super.onPostExecute(event);
        // Called on the UI thread even when the lookup failed.
        container.saveEventInCalendar(event);
    }
}
