/*
 * Checks whether any network is connected and, when none is, shows a Snackbar whose action can
 * open the Wi-Fi settings.
 */
package de.belsarex.nlc21cm21.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import de.belsarex.nlc21cm21.R;

public class NetworkUtils {

    private Context context;

    public NetworkUtils(Context cont) {
        this.context = cont;
    }

    /**
     * Returns true as soon as any network the ConnectivityManager reports is in CONNECTED state,
     * whatever its type; a missing service or network array gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] nis = cm.getAllNetworkInfo();
            if (nis != null) {
                for (int i = 0; i < nis.length; i++) {
                    NetworkInfo ni = nis[i];
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void noNetwork(View view) {
        Snackbar.make(view, R.string.no_network, Snackbar.LENGTH_LONG).setAction(R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen opens only when the stored context is an Activity, because
                // startActivityForResult is an Activity method; otherwise tapping the action does
                // nothing.
                if (context instanceof Activity) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    ((Activity) context).startActivityForResult(intent, 0);
                }
            }
        }).show();
    }
}
