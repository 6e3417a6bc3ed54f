/*
 * Logs in to a ticketing event with an event ID and password, then opens TicketingScannerActivity
 * for that event. onCreate prefills both fields from the last successful login. The button checks
 * that neither field is empty and that a connection exists before starting TicketingLoginAsyncTask
 * with a URL built from the fields. The task answers through TicketLoginTaskComplete: success
 * saves the entered values and moves on, failure shows the message as a toast, and both dismiss
 * the shared ProgressDialog.
 */
package de.belsarex.nlc21cm21;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.belsarex.nlc21cm21.objects.TicketingLoginDTO;
import de.belsarex.nlc21cm21.servercalls.TicketingLoginAsyncTask;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

public class TicketingLoginActivity extends AppCompatActivity {

    private EditText eventId;
    private EditText eventPassword;
    private Button login_button;
    private ProgressDialog dialog;
    /**
     * Holds LASTEVENTID and LASTEVENTPW, read on start and written only after a successful login.
     */
    private SharedPreferences mPrefs;

    /**
     * Callback through which the login task hands back either the parsed response or an error
     * message.
     */
    public interface TicketLoginTaskComplete {
        void onSuccess(TicketingLoginDTO response);
        void onFailure(String response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing_login);

        eventId = findViewById(R.id.eventId);
        eventPassword = findViewById(R.id.eventPassword);
        login_button = findViewById(R.id.login_button);
        dialog = new ProgressDialog(this);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Letzten Versuch vorausfuellen
        String lastEventId = mPrefs.getString("LASTEVENTID", "");
        String lastEventPassword = mPrefs.getString("LASTEVENTPW", "");

        // An empty string is the default for a missing key, so both fields stay blank on first
        // use.
        if (!lastEventId.equals("")) eventId.setText(lastEventId);
        if (!lastEventPassword.equals("")) eventPassword.setText(lastEventPassword);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so with both fields empty only the event ID error is
                // shown.
                if (eventId.getText().toString().equals("")) {
                    showError(getString(R.string.event_login_error1));
                } else if (eventPassword.getText().toString().equals("")) {
                    showError(getString(R.string.event_login_error2));
                } else {

                    // When offline no request is made; NetworkUtils shows its notice on the parent
                    // container instead.
                    boolean isConnected = new NetworkUtils(TicketingLoginActivity.this).isConnectingToInternet();
                    if(isConnected) {
                        startLoginTask(true);
                    } else {
                        new NetworkUtils(TicketingLoginActivity.this).noNetwork(findViewById(R.id.parent_container));
                    }

                }
            }
        });

        setTitle(R.string.event_login);
    }

    private void startLoginTask(boolean shouldShowDialog) {

        String url = createLoginUrl();
        TicketingLoginAsyncTask loginTask = new TicketingLoginAsyncTask(TicketingLoginActivity.this,
                new TicketLoginTaskComplete() {
            @Override
            public void onSuccess(TicketingLoginDTO response) {
                // startScanner finishes this activity, and the dialog is dismissed after that
                // call.
                startScanner(response);
                dialog.dismiss();
            }

            @Override
            public void onFailure(String response) {
                dialog.dismiss();
                showError(response);
            }
        });
        // showDialog runs after execute; true shows the wait dialog, false dismisses it.
        loginTask.execute(url);
        showDialog(shouldShowDialog);

    }

    private void startScanner(TicketingLoginDTO response) {
        // Ergebnis speichern
        SharedPreferences.Editor preferencesEditor = mPrefs.edit();
        // The values saved are the field texts at the moment the response arrives, not necessarily
        // the ones sent.
        preferencesEditor.putString("LASTEVENTID", eventId.getText().toString());
        preferencesEditor.putString("LASTEVENTPW", eventPassword.getText().toString());
        preferencesEditor.apply();

        Intent intent = new Intent(TicketingLoginActivity.this, TicketingScannerActivity.class);
        intent.putExtra("EVENT_ID",response.getEventId());
        intent.putExtra("EVENT_TITLE",response.getEventTitle());
        startActivity(intent);
        finish();
    }

    private void showError(String errorMsg) {
        Toast.makeText(TicketingLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    }

    private String createLoginUrl() {
        Uri builtUri = Uri.parse(Globals.getBaseUrl(this) + "appconnect.php?action=authorizeEvent")
                .buildUpon()
                .appendQueryParameter("eventId",eventId.getText().toString())
                .appendQueryParameter("eventPw",eventPassword.getText().toString())
                .build();
        return builtUri.toString();
    }

    public void showDialog(boolean show) {
        // Both branches need a dialog; a false flag dismisses it rather than leaving it open.
        if (show && dialog != null) {
            dialog.setMessage(getString(R.string.bitte_warten));
            dialog.show();
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

}
