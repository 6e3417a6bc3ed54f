/*
 * Lets the user sign in to the chosen server and then opens the main screen. A tap on the login
 * button checks the user name first, then the password, then the network, and only then starts
 * LoginAsyncTask with a URL built from the server and both fields, showing a progress dialog while
 * it runs. Both outcomes come back through LoginTaskComplete and close the dialog. On success the
 * login's topics are subscribed, MainActivity starts with the LoginDTO plus any action this screen
 * was started with, and this screen finishes.
 */
package de.belsarex.nlc21cm21;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import de.belsarex.nlc21cm21.objects.LoginDTO;
import de.belsarex.nlc21cm21.servercalls.LoginAsyncTask;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

/**
 * Logs the user in to the chosen server with name and password, then opens the main screen with
 * the login's menus.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText username;
    private EditText password;
    private ProgressDialog dialog;

    /**
     * Callback LoginAsyncTask is given: onSuccess gets the parsed login, onFailure a message that
     * is shown to the user as it is.
     */
    public interface LoginTaskComplete {
        void onSuccess(LoginDTO response);
        void onFailure(String response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        Button login_button = findViewById(R.id.login_button);
        dialog = new ProgressDialog(this);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first missing field is reported, user name before password, and the
                // network is checked only once both fields are filled.
                if (username.getText().toString().equals("")) {
                    showError(getString(R.string.login_error1));
                } else if (password.getText().toString().equals("")) {
                    showError(getString(R.string.login_error2));
                } else if (new NetworkUtils(LoginActivity.this).isConnectingToInternet()) {
                    startLoginTask();
                } else {
                    new NetworkUtils(LoginActivity.this).noNetwork(findViewById(R.id.parent_container));
                }
            }
        });
    }

    private void startLoginTask() {
        new LoginAsyncTask(LoginActivity.this, new LoginTaskComplete() {
            @Override
            public void onSuccess(LoginDTO response) {
                dialog.dismiss();
                subscribeTopics(response);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("loginDTO", response);
                // The action extras came from MainActivity, which forwards a notification's action
                // here when no login exists yet, so the action opens after login; both are null
                // when there is none.
                intent.putExtra("action_type", getIntent().getStringExtra("action_type"));
                intent.putExtra("action_value", getIntent().getStringExtra("action_value"));
                startActivity(intent);
                // Finishing takes the login screen off the stack, so Back from the main screen
                // does not return to it.
                finish();
            }

            @Override
            public void onFailure(String response) {
                dialog.dismiss();
                showError(response);
            }
        }).execute(createLoginUrl());
        dialog.setMessage(getString(R.string.bitte_warten));
        dialog.show();
    }

    /**
     * Push messages for the login's topics reach AHFirebaseMessagingService.
     */
    private void subscribeTopics(LoginDTO response) {
        // Nothing is subscribed when the login has no topics or when FirebaseApp.initializeApp
        // returns null, which it does when no Firebase options can be loaded.
        if (response.getTopics() == null || FirebaseApp.initializeApp(this) == null) {
            return;
        }
        for (String topic : response.getTopics()) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    private void showError(String errorMsg) {
        Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    }

    private String createLoginUrl() {
        // The name and password are added through Uri.Builder, so they are URL-encoded; the base
        // URL has "appconnect.php" appended directly.
        return Uri.parse(Globals.getBaseUrl(this) + "appconnect.php?action=login")
                .buildUpon()
                .appendQueryParameter("user", username.getText().toString())
                .appendQueryParameter("pw", password.getText().toString())
                .build().toString();
    }
}
