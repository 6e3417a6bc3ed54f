package de.belsarex.nlc21cm21;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * App-wide values. The base URL is the server chosen in ServerChoiceActivity, kept in the
 * default preferences under "SERVER".
 */
public class Globals {

    public static String getBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("SERVER", "");
    }
}
