/*
 * Builds the URL and the Cookie header in the constructor, on the caller's thread. It then posts
 * the encrypted text as the request body in the background and reports back on the UI thread.
 */
package de.belsarex.nlc21cm21.servercalls;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.fragments.ContactFragment;
import de.belsarex.nlc21cm21.fragments.ImportContactsFragment;

/**
 * Posts the encrypted contacts in the login's session and hands the server's answer to the
 * fragment that started the upload, ContactFragment or ImportContactsFragment.
 */
public class UploadAsyncTask extends AsyncTask<Void, Void, ServerRequest> {

    private Fragment container;
    private String encrypted;
    private String url;
    private String cookie;

    public UploadAsyncTask(Fragment container, String encrypted) {
        this.container = container;
        this.encrypted = encrypted;
        // The container must be attached when the task is built, because its context is needed for
        // the preferences and the base URL.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        url = Globals.getBaseUrl(container.getContext()) + "appconnect.php?action=uploadContacts";
        // Each preference holds a whole "NAME=value" pair, as LoginAsyncTask stores it, so joining
        // with "; " gives a header such as "PHPSESSID=a; FE_USER_AUTH=b; FE_AUTO_LOGIN=c;
        // APP-PUBLICKEY=k".
        cookie = mPrefs.getString("PHPSESSID", "") + "; " + mPrefs.getString("FE_USER_AUTH", "") + "; " + mPrefs.getString("FE_AUTO_LOGIN", "");
        cookie += "; " + mPrefs.getString("APP-PUBLICKEY", "");
    }

    @Override
    protected ServerRequest doInBackground(Void... voids) {
        return ServerRequest.post(url, cookie, encrypted);
    }

    @Override
    protected void onPostExecute(ServerRequest request) {
        String answer = request.message(container.getContext());
        // Only a 200 counts as success, but the message is shown in either case. With no answer,
        // code stays -1 and the app's error text is shown.
        boolean success = request.code == 200;
        // Any container that is not a ContactFragment is cast to ImportContactsFragment, so these
        // two are the only kinds that may start the task.
        if (container instanceof ContactFragment) {
            ((ContactFragment) container).showUploadResult(answer, success);
        } else {
            ((ImportContactsFragment) container).showUploadResult(answer, success);
        }
    }
}
