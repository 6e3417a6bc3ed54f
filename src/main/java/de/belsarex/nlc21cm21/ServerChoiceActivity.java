/*
 * Lets the user pick the server the app talks to by storing its base URL under the "SERVER" key in
 * the default SharedPreferences, then moving on to LoginActivity. The two buttons pick the regular
 * servers, and secretAction picks a test server and shows a toast.
 */
package de.belsarex.nlc21cm21;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.belsarex.nlc21cm21.utils.LocaleHelper;

import java.util.Locale;

public class ServerChoiceActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        String country = Locale.getDefault().getCountry();
        // Same locale wrapping as the other activities, done before super attaches the base
        // context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, country));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_choice);

        final Button buttonCM21 = findViewById(R.id.button_cm21);
        final Button buttonNLC = findViewById(R.id.button_nlc);

        buttonCM21.setOnClickListener(this);
        buttonNLC.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cm21:
                // commit writes synchronously, so the choice is stored before LoginActivity
                // starts, and finish removes this screen from the back stack.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SERVER", "https://server-one.example/").commit();
                startActivity(new Intent(ServerChoiceActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.button_nlc:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SERVER", "https://server-two.example/").commit();
                startActivity(new Intent(ServerChoiceActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Has the View parameter an android:onClick handler in a layout needs; it is not registered in
     * onCreate.
     */
    public void secretAction(View view) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SERVER", "https://test-server.example/").commit();
        startActivity(new Intent(ServerChoiceActivity.this, LoginActivity.class));
        Toast.makeText(this, "Testumgebung gestartet!", Toast.LENGTH_LONG).show();
        finish();
    }
}
