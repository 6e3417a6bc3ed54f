package de.belsarex.nlc21cm21.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.LoginActivity;
import de.belsarex.nlc21cm21.objects.LoginDTO;

/**
 * Sends the login URL. On success the session cookies the server sets are kept, each in the
 * default preferences under its own name as "NAME=value" and in the WebView's cookie store for the
 * base URL, together with "APP-PUBLICKEY=<public-key>"; then the listener gets the login.
 */
public class LoginAsyncTask extends AsyncTask<String, Void, ServerRequest> {

    private Activity activity;
    private LoginActivity.LoginTaskComplete listener;

    public LoginAsyncTask(Activity activity, LoginActivity.LoginTaskComplete listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected ServerRequest doInBackground(String... strings) {
        return ServerRequest.post(strings[0], null, null);
    }

    @Override
    protected void onPostExecute(ServerRequest request) {
        LoginDTO login = request.json(LoginDTO.class);
        if (login == null || login.getPublicKey() == null) {
            listener.onFailure(request.message(activity));
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        CookieManager cookieManager = CookieManager.getInstance();
        String baseUrl = Globals.getBaseUrl(activity);
        for (String setCookie : request.cookies) {
            // "NAME=value; path=/" is kept as "NAME=value" under NAME.
            String cookie = setCookie.split(";")[0].trim();
            editor.putString(cookie.substring(0, cookie.indexOf('=')), cookie);
            cookieManager.setCookie(baseUrl, cookie);
        }
        String publicKey = "APP-PUBLICKEY=" + login.getPublicKey();
        editor.putString("APP-PUBLICKEY", publicKey);
        cookieManager.setCookie(baseUrl, publicKey);
        editor.apply();
        listener.onSuccess(login);
    }
}
