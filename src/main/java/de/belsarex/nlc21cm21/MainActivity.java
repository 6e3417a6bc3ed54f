/*
 * Hosts the logged-in app: a fragment container, a bottom bar built from the login's items, and a
 * static dispatcher that turns an action type and value into a screen. The login result and the
 * live instance are held in static fields, so fragments and adapters can call setTitle,
 * onMenuClick and openAction without a reference to the activity. With no login known, it sends
 * the user to LoginActivity and hands over any pending action. On first creation it shows the menu
 * and then opens the intent's action. Back closes an open video or report list before the usual
 * back step.
 */
package de.belsarex.nlc21cm21;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.belsarex.nlc21cm21.fragments.ContactFragment;
import de.belsarex.nlc21cm21.fragments.ImportContactsFragment;
import de.belsarex.nlc21cm21.fragments.MenuFragment;
import de.belsarex.nlc21cm21.fragments.SocialListFragment;
import de.belsarex.nlc21cm21.fragments.VideoFragment;
import de.belsarex.nlc21cm21.fragments.WebViewFragment;
import de.belsarex.nlc21cm21.objects.LoginDTO;
import de.belsarex.nlc21cm21.objects.NavMenuItem;

/**
 * The main screen: the login's menu and its bottom bar. Each menu item, bottom bar item or
 * notification names an action (action_type and action_value) that opens its screen here.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The login's result, from the intent LoginActivity starts this screen with.
     */
    public static LoginDTO loginDTO;

    /**
     * The screen shown now, for the static calls of the fragments and adapters.
     */
    private static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static loginDTO outlives this instance in the same process, so a later start without
        // the extra, for example from a notification, reuses the earlier login.
        if (getIntent().hasExtra("loginDTO")) {
            loginDTO = (LoginDTO) getIntent().getSerializableExtra("loginDTO");
        }
        if (loginDTO == null) {
            // No login in this process: the menus are unknown, so the user logs in first; a
            // notification's action waits for the login.
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("action_type", getIntent().getStringExtra("action_type"));
            login.putExtra("action_value", getIntent().getStringExtra("action_value"));
            startActivity(login);
            finish();
            return;
        }
        // Set only after a login is known and before any fragment is added, because the static
        // setTitle and openAction dereference it.
        mainActivity = this;
        setContentView(R.layout.activity_main);

        LinearLayout bottomBar = findViewById(R.id.bottom_bar);
        if (loginDTO.getBottomBar() != null) {
            for (final NavMenuItem item : loginDTO.getBottomBar()) {
                Button button = new Button(this);
                button.setText(item.getTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(item);
                    }
                });
                // A width of 0 with weight 1 shares the bar equally: with three items, each button
                // gets a third of the width.
                bottomBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }

        // Only on first creation: after a recreation the fragment manager restores the fragments
        // itself, and running the intent's action again would open its screen a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MenuFragment()).commit();
            // The menu is committed first, so the action's fragment, which goes on the back stack,
            // lies above it and Back returns to the menu.
            openIntentAction(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance receives later notification taps here and opens their action on top
        // of the current screen.
        openIntentAction(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, because a newer instance may already have set
        // itself.
        if (mainActivity == this) {
            mainActivity = null;
        }
    }

    /**
     * A notification's tap carries its action as the extras "action_type" and "action_value".
     */
    private void openIntentAction(Intent intent) {
        if (intent.getStringExtra("action_type") != null) {
            openAction(intent.getStringExtra("action_type"), intent.getStringExtra("action_value"));
        }
    }

    /**
     * Requires a live MainActivity. The subtitle is cleared so it does not carry over from the
     * previous screen.
     */
    public static void setTitle(String title) {
        mainActivity.getSupportActionBar().setTitle(title);
        mainActivity.getSupportActionBar().setSubtitle(null);
    }

    public static void setTitle(String title, String subtitle) {
        mainActivity.getSupportActionBar().setTitle(title);
        mainActivity.getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * The title is set before dispatch, so it changes even for the actions that start another
     * activity.
     */
    public static void onMenuClick(NavMenuItem item) {
        setTitle(item.getTitle());
        openAction(item.getAction_type(), item.getAction_value());
    }

    /**
     * Opens the screen of an action: a fragment in this screen, or an activity of its own.
     */
    public static void openAction(String actionType, String actionValue) {
        Fragment fragment = null;
        // actionType must not be null, because a switch on a null String throws
        // NullPointerException. An unknown type matches no case, so nothing opens.
        switch (actionType) {
            case "webview":
                fragment = WebViewFragment.newInstance(Globals.getBaseUrl(mainActivity) + actionValue);
                break;
            case "video":
                if (actionValue != null) {
                    // The value is passed through a static field of VideoFragment. A null value
                    // leaves the previous value in place.
                    VideoFragment.video_intent_type = actionValue;
                }
                fragment = new VideoFragment();
                break;
            case "social":
                if (actionValue != null) {
                    SocialListFragment.report_intent_type = actionValue;
                }
                fragment = new SocialListFragment();
                break;
            case "contacts":
                fragment = new ContactFragment();
                break;
            case "importcontacts":
                fragment = new ImportContactsFragment();
                break;
            case "menu":
                fragment = new MenuFragment();
                break;
            case "ticketing":
                // ticketing and report start their own activity and leave fragment null, so no
                // fragment transaction follows.
                mainActivity.startActivity(new Intent(mainActivity, TicketingLoginActivity.class));
                break;
            case "report":
                Intent intent = new Intent(mainActivity, ReportActivity.class);
                intent.putExtra("intent_report", actionValue);
                mainActivity.startActivity(intent);
                break;
        }
        // Each fragment replaces the container's content and is pushed on the back stack, so Back
        // returns to the screen it replaced.
        if (fragment != null) {
            mainActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Back first closes an open video or report list, then goes back as usual.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // VideoFragment's list state and toggle are static, while SocialListFragment's toggle is
        // called on the fragment instance found here.
        if (fragment instanceof VideoFragment && VideoFragment.isVideoListVisible()) {
            VideoFragment.toggleVideoView();
        } else if (fragment instanceof SocialListFragment && SocialListFragment.isReportListVisible()) {
            ((SocialListFragment) fragment).toggleReportView();
        } else {
            super.onBackPressed();
        }
    }
}
