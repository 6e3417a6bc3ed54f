/*
 * Loads an image into the screen's single ImageView with Glide, from a URL built from the chosen
 * server's base URL and a path passed in the intent.
 */
package de.belsarex.nlc21cm21;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the image at the base URL plus the path given as INTENT_IMAGE.
 */
public class ImageActivity extends AppCompatActivity {

    public static final String INTENT_IMAGE = "intent_image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        ImageView imageView = findViewById(R.id.image);
        // The extra is appended to the base URL as is, with no separator added, so it must be a
        // path that reads correctly right after the base URL.
        Glide.with(this)
                .load(Globals.getBaseUrl(this) + getIntent().getStringExtra(INTENT_IMAGE))
                .into(imageView);
    }
}
