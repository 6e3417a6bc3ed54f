/*
 * Refreshes the locally stored reports from the server, then asks the fragment to reload.
 * doInBackground POSTs to appconnect.php?action=getSocialboost with a Cookie header built from
 * four values in the default SharedPreferences, parses a 200 body as a Report array with Gson and
 * replaces the stored reports. onPostExecute calls the fragment's getData whatever happened, so
 * the fragment rereads the database, updated or not. The returned string stays null unless the
 * server answered with a status other than 200.
 */
package de.belsarex.nlc21cm21.servercalls;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.fragments.SocialListFragment;
import de.belsarex.nlc21cm21.objects.Report;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The String arguments given to execute are not read.
 */
public class GetSocialListAsyncTask extends AsyncTask<String,String,String> {

    private static final String TAG = "CallFragment";

    private boolean success;
    private String data;
    private StringBuilder result;
    private HttpURLConnection urlConnection;
    private SocialListFragment container;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;

    public GetSocialListAsyncTask(SocialListFragment container){
        this.container = container;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        editor = mPrefs.edit();
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        URL url;
        result = new StringBuilder();
        try{
            url = new URL(Globals.getBaseUrl(container.getContext()) + "appconnect.php?action=getSocialboost");
            urlConnection = (HttpURLConnection) url.openConnection();
            //Send POST
            urlConnection.setRequestMethod("POST");
            //Set Cookie with Publickey
            String cookie = mPrefs.getString("PHPSESSID", "") + "; " + mPrefs.getString("FE_USER_AUTH", "") + "; " + mPrefs.getString("FE_AUTO_LOGIN", "");
            // Parts are joined with "; ", the Cookie header separator, and a missing preference
            // gives an empty part: with none of the four stored the header is "; ; ; ".
            cookie += "; " + mPrefs.getString("APP-PUBLICKEY", "");
            urlConnection.setRequestProperty("Cookie",cookie);
            //Set Content-Type
            urlConnection.setRequestProperty("Content-Type", "application/json");
            if (urlConnection.getResponseCode() == 200){
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
            else{
                // E.g. "404: Not Found"; this is the only path that makes doInBackground return
                // non-null.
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
                // The body must be a JSON array; an object or other JSON value throws
                // JsonSyntaxException, caught below, before the database is touched.
                Report[] social = gson.fromJson(result.toString(), Report[].class);
                if (social != null) {
                    // Delete, then insert, so the stored reports are replaced in full. This
                    // happens only when the body parsed to an array. An empty body gives null and
                    // leaves the stored reports as they were. Both are one transaction, so a
                    // screen reading meanwhile never finds them empty.
                    AppDatabase.getInstance(container.getContext()).beginTransaction();
                    AppDatabase.getInstance(container.getContext()).reportDao().deleteAllReports();
                    AppDatabase.getInstance(container.getContext()).reportDao().insertReportList(social);
                    AppDatabase.getInstance(container.getContext()).setTransactionSuccessful();
                    // Commits because setTransactionSuccessful was called first; without it
                    // endTransaction would roll back both the delete and the insert.
                    AppDatabase.getInstance(container.getContext()).endTransaction();
                }
            }
            catch (JsonSyntaxException exc) {
                exc.printStackTrace();
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(String data){
        super.onPostExecute(data);
        // The status text returned by doInBackground is not passed on; the fragment only rereads
        // stored data.
        container.getData();
    }
}
