/*
 * Validates event tickets: a camera view decodes QR codes continuously, or a ticket ID is typed
 * into a text field, and either way the value lands in lastText and handleResult sends it to the
 * server through TicketingAsyncTask. The reply turns the screen into a success or error state, and
 * startTimer fades that back after 5000 ms on a Handler that also schedules the clearing of
 * lastText. lastText doubles as the scanner's repeat guard, so the order "set lastText, then
 * request" matters. Title, count and status texts survive recreation through the saved-instance
 * bundle.
 */
package de.belsarex.nlc21cm21;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import de.belsarex.nlc21cm21.objects.TicketScanResponseDTO;
import de.belsarex.nlc21cm21.servercalls.TicketingAsyncTask;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Expects EVENT_TITLE and EVENT_ID string extras in the launching intent; EVENT_ID goes into every
 * validation URL.
 */
public class TicketingScannerActivity extends AppCompatActivity {

    /**
     * Mirrors the torch state; it starts off and only toggleScannerLight changes it.
     */
    private boolean lightOn = false;
    /**
     * The ticket ID most recently scanned or typed: it is both the ticketId query value and the
     * code the scanner ignores, and null lets the same code be accepted again.
     */
    private String lastText;
    private NetworkUtils networkUtil;
    private ProgressDialog dialog;
    private DecoratedBarcodeView barcodeView;
    private ImageButton logout, toggleLight, toggleInput;
    private ImageView status_image;
    /**
     * One Handler serves the 5000 ms screen reset and the clearing of lastText, so
     * removeCallbacksAndMessages(null) cancels both kinds at once.
     */
    private Handler timer;
    private ConstraintLayout textinputLayout, background;
    private EditText ticketIdInput;
    private Button sendIdButton;
    private TextView statusMessage, titleText, countText;
    private String eventId;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        String title = getIntent().getStringExtra("EVENT_TITLE");
        eventId = getIntent().getStringExtra("EVENT_ID");
        setTitle(title);
        initView();
        // Restoring must come after initView, because the text views are only looked up there.
        if (savedInstanceState != null) {
            titleText.setText(savedInstanceState.getString("title"));
            countText.setText(savedInstanceState.getString("count"));
            statusMessage.setText(savedInstanceState.getString("message"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("count", countText.getText().toString());
        outState.putString("title", titleText.getText().toString());
        outState.putString("message", statusMessage.getText().toString());
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.bitte_warten));
        // Not cancelable, so the user cannot dismiss the wait dialog; only showDialog(false) in
        // the task callbacks closes it.
        dialog.setCancelable(false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // delayed runnables may touch views.
        timer = new Handler();
        networkUtil = new NetworkUtils(this);
        background = findViewById(R.id.background);
        textinputLayout = findViewById(R.id.textinput_layout);
        sendIdButton = findViewById(R.id.sendIdButton);
        ticketIdInput = findViewById(R.id.ticket_id_edittext);
        statusMessage = findViewById(R.id.status_message);
        titleText = findViewById(R.id.titleText);
        countText = findViewById(R.id.countText);
        toggleInput = findViewById(R.id.toggle_input_button);
        logout = findViewById(R.id.logout_button);
        status_image = findViewById(R.id.status_image);
        toggleLight = findViewById(R.id.toggle_light_button);

        sendIdButton.setOnClickListener(v -> {
            showKeyboard(false);
            // A typed ID replaces lastText, so scanning the previously scanned code afterwards is
            // no longer treated as a repeat.
            lastText = ticketIdInput.getText().toString();
            handleResult();
        });
        toggleLight.setOnClickListener(v -> toggleScannerLight());
        logout.setOnClickListener(v -> startLogoutDialog());
        toggleInput.setOnClickListener(v -> {
            // Flips the scanner between VISIBLE and GONE; the next three lines read the new value,
            // giving the text field the opposite state, the icon the other mode and the keyboard
            // only in typing mode, so this line must run first.
            barcodeView.setVisibility(barcodeView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            textinputLayout.setVisibility(barcodeView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            toggleInput.setImageResource(barcodeView.getVisibility() == View.VISIBLE ? R.drawable.qr_keyb : R.drawable.qrcode_scan);
            showKeyboard(barcodeView.getVisibility() == View.GONE);
        });

        barcodeView = findViewById(R.id.qrcodeScanner);
        // Only QR codes are decoded; other barcode types never reach barcodeResult.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.setStatusText("");
        // Continuous decoding delivers the same code on many frames while the view is resumed,
        // which is why the callback filters repeats.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Null text is skipped, and so is a repeat of lastText until a different code or a
                // typed ID replaces it, or until 5000 ms after it could not be validated.
                if (result.getText() == null) {
                } else if (result.getText().equals(lastText)) {
                } else {
                    qrCodeFound(result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is resumed only with camera permission; otherwise permission is requested
        // with code 101 and the scanner stays paused.
        if (haveCameraPermission()) {
            barcodeView.resume();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation first.
        startLogoutDialog();
    }

    private void toggleScannerLight() {
        lightOn =! lightOn;
        // The icon shows the "off" image while the torch is on, offering the next action.
        toggleLight.setImageResource(lightOn ? R.drawable.qr_light_off : R.drawable.qr_light);
        if (lightOn) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }
    }

    private void qrCodeFound(String code) {
        // Set before the request, so frames of this code arriving during validation are already
        // ignored and getTicketUrl reads this code.
        lastText = code;
        vibrate();
        handleResult();
    }

    private void showKeyboard(boolean show) {
        if (show) {
            ticketIdInput.requestFocus();
            imm.showSoftInput(ticketIdInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(ticketIdInput.getWindowToken(), 0); // hide keyboard
        }
    }

    private void handleResult() {
        if (!networkUtil.isConnectingToInternet()) {
            // Offline, no request is made; lastText is cleared after 5000 ms so the same code can
            // be retried.
            networkUtil.noNetwork(background);
            timer.postDelayed(() -> lastText = null, 5000);
        } else {
            showDialog(true);
            new TicketingAsyncTask(TicketingScannerActivity.this, new TicketingScannerActivity.TicketScanOnComplete() {
                @Override
                public void onSuccess(TicketScanResponseDTO ticket) {
                    // Cancels pending resets left by an earlier scan; showSuccessUI or showErrorUI
                    // then starts a new one. A server reply, valid or not, leaves lastText set, so
                    // that same code stays ignored until another code or typed ID replaces it.
                    timer.removeCallbacksAndMessages(null);
                    if (ticket.getValide() == 1) {
                        showSuccessUI(ticket.getMessage(), ticket.getTitle(), ticket.getCount());
                    } else {
                        showErrorUI(ticket.getMessage());
                    }
                    showDialog(false);
                }

                @Override
                public void onFailure(String errorMessage) {
                    // Clearing first leaves only this attempt's screen reset and lastText clearing
                    // pending.
                    timer.removeCallbacksAndMessages(null);
                    showErrorUI(errorMessage);
                    timer.postDelayed(() -> lastText = null, 5000);
                    showDialog(false);
                }
            }).execute(getTicketUrl());
        }
    }

    /**
     * Title and count are updated only here, so an error state keeps the previous valid ticket's
     * title and count.
     */
    private void showSuccessUI(String message, String title, String count) {
        statusMessage.setVisibility(View.VISIBLE);
        status_image.setVisibility(View.VISIBLE);
        statusMessage.setText(message);
        titleText.setText(title);
        countText.setText(count);
        status_image.setImageResource(R.drawable.access);
        background.setBackgroundColor(ContextCompat.getColor(TicketingScannerActivity.this, R.color.ticket_success));
        startTimer();
    }

    private void showErrorUI(String message) {
        statusMessage.setVisibility(View.VISIBLE);
        status_image.setVisibility(View.VISIBLE);
        statusMessage.setText(message);
        status_image.setImageResource(R.drawable.noaccess);
        background.setBackgroundColor(ContextCompat.getColor(TicketingScannerActivity.this, R.color.ticket_error));
        startTimer();
    }

    private String getTicketUrl() {
        // type is "qrcode" while the camera view is visible and "admission" while the typing field
        // is shown; Uri.Builder percent-encodes eventId and ticketId.
        Uri.Builder uriBuilder = Uri.parse(Globals.getBaseUrl(this) + "appconnect.php?action=validateTicket")
                .buildUpon()
                .appendQueryParameter("eventId", eventId)
                .appendQueryParameter("type", barcodeView.getVisibility() == View.VISIBLE ? "qrcode" : "admission")
                .appendQueryParameter("ticketId", lastText);

        return uriBuilder.build().toString();
    }

    private void startTimer() {
        // After 5000 ms the image is hidden (INVISIBLE keeps its space) and the background returns
        // to colorSecondaryDark; the status text stays.
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                status_image.setVisibility(View.INVISIBLE);
                background.setBackgroundColor(ContextCompat.getColor(TicketingScannerActivity.this, R.color.colorSecondaryDark));
            }
        }, 5000);
    }

    private void startLogoutDialog() {
        new AlertDialog.Builder(TicketingScannerActivity.this)
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.logout_info))
                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Closes only this activity.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
    }

    private boolean haveCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void showDialog(boolean show) {
        // Any call except a show with an existing dialog ends in dismiss, guarded against a null
        // dialog.
        if (show && dialog != null) {
            dialog.setMessage(getString(R.string.bitte_warten));
            dialog.show();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 500 ms at amplitude 50 on a 1 to 255 scale; before API 26 only the duration can be
            // given.
            vibrator.vibrate(VibrationEffect.createOneShot(500, 50));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Callback contract handed to TicketingAsyncTask: onSuccess receives the parsed reply,
     * onFailure a message shown as the error text.
     */
    public interface TicketScanOnComplete {
        void onSuccess(TicketScanResponseDTO ticket);

        void onFailure(String errorMessage);
    }

}
