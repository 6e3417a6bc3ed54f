/*
 * Shows one report loaded from the local database by the ID in the "intent_report" extra, then
 * offers to share it or save its image. onCreate reads the report on a worker thread and, only if
 * one is found, hands off to initView on the UI thread. initView binds the views, loads the
 * preview with Glide and wires the share button. The share menu leads to three paths: a
 * Picasso-loaded bitmap written to a file and shared through a FileProvider URI, a plain-text
 * link, or a DownloadManager download that first needs the storage permission. When that
 * permission has to be requested, onRequestPermissionsResult starts the download under request
 * code 1.
 */
package de.belsarex.nlc21cm21;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.objects.Report;
import de.belsarex.nlc21cm21.utils.LocaleHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ReportActivity extends AppCompatActivity {

    /**
     * Set from the worker thread in onCreate and read later on the UI thread by initView, the
     * share menu and the permission callback; each of those paths is reachable only after it was
     * found non-null.
     */
    private Report report;
    private ImageView reportCompositSrc;
    private FrameLayout previewContainer;
    private ImageView videoOverlay;
    private TextView reportTitle;
    private TextView reportDescr;
    // Picasso holds a Target only weakly; this keeps the share's target until its bitmap arrives.
    private static Target shareTarget;
    boolean isImageFitToScreen = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        String country = Locale.getDefault().getCountry();
        super.attachBaseContext(LocaleHelper.onAttach(newBase, country));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives null here, which goes unchanged into the DAO query.
        final String reportId = getIntent().getStringExtra("intent_report");

        // The query runs off the UI thread; views are touched only after switching back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                // get the report
                report = db.reportDao().getReportByID(reportId);
                // With no matching report, initView never runs, so the screen keeps its layout
                // defaults and the share button gets no listener.
                if (report != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initView();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Must run on the UI thread after report is set, since it dereferences report throughout.
     */
    private void initView() {
        previewContainer = findViewById(R.id.previewContainer);
        reportCompositSrc = findViewById(R.id.report_compositSrc);
        videoOverlay = findViewById(R.id.videoOverlay);
        reportTitle = findViewById(R.id.report_title);
        reportDescr = findViewById(R.id.report_descr);
        getSupportActionBar().setTitle(report.getType());

        String imgUrl;

        // Video reports show their preview image with a play overlay and open PlayerActivity on
        // tap; every other sbtype shows the composite image with no overlay and no tap action.
        // getSbtype() must not return null, as equals is called on it.
        if (report.getSbtype().equals("video")) {
            imgUrl = Globals.getBaseUrl(this) + report.getPreview();
            videoOverlay.setVisibility(View.VISIBLE);
            previewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportActivity.this, PlayerActivity.class);
                    //Video URL from where you want to
                    //play video in android
                    intent.putExtra("VIDEO_FILE", Globals.getBaseUrl(ReportActivity.this) + report.getVideoSrc());
                    //Start the Movie Player activity
                    startActivity(intent);
                }
            });
        } else {
            imgUrl = Globals.getBaseUrl(this) + report.getCompositSrc();
            videoOverlay.setVisibility(View.GONE);
        }

        // A black placeholder shows until the image arrives; DiskCacheStrategy.ALL caches both the
        // source and the resized result, so reopening the report can skip a new download.
        Glide.with(this)
                .load(imgUrl)
                .placeholder(new ColorDrawable(Color.BLACK))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(reportCompositSrc);

        reportTitle.setText(report.getTitle());
        reportDescr.setText(report.getDescription());

        FloatingActionButton fab_share = findViewById(R.id.fab_share);
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShare();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only Home is handled, but returning true for every item marks any menu selection as
        // consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Static and given a Context so it works outside this activity; the link goes out as plain
     * text under the R.string.share_report chooser title.
     */
    public static void shareLink(Context context, String link) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
        sharingIntent.setType("text/plain");

        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getText(R.string.share_report)));
    }

    public void startShare() {

        final String shareimage = getResources().getString(R.string.shareimage);
        final String sharelink = getResources().getString(R.string.sharelink);
        final String saveimage = getResources().getString(R.string.saveimage);

        // The order of the share array decides the index that which receives: 0 shares the image,
        // 1 the link, 2 saves the image.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu);

        final CharSequence[] share = {shareimage,sharelink,saveimage};

        builder.setItems(share, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item

                switch (which) {
                    // Uses getCompositSrc even for video reports, so the composite image is shared
                    // rather than the preview.
                    case 0:
                        shareImage(Globals.getBaseUrl(ReportActivity.this) + report.getCompositSrc(),ReportActivity.this);
                        break;
                    case 1:
                        shareLink(ReportActivity.this, report.getShareLink());
                        break;
                    case 2:
                        // Without the permission nothing downloads now; the permission result
                        // callback starts the download if the user grants it.
                        if (haveStoragePermission()) {
                            downloadFile(report.getCompositSrc(), report.getBoostid());
                        } else {
                            //If permission is not present request for the same.
                            requestForStoragePermission();
                        }
                    default:
                        break;
                }
            }
        });

        // Create the AlertDialog from the builder and show it
        builder.create().show();

    }

    // Loads the image at the given URL and shares it.
    public static void shareImage(String url, Context context) {
        // Picasso delivers the decoded bitmap to onBitmapLoaded; a failed load does nothing, so
        // the user sees neither a chooser nor a message.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("image/*");

                // getLocalBitmapUri returns null when writing fails, and the intent is then sent
                // with a null stream.
                share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap, context));

                context.startActivity(Intent.createChooser(share, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Each call replaces the previous target, so only the latest share keeps its strong
        // reference.
        shareTarget = target;
        Picasso.get().load(url).into(target);
    }

    public static Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            // The timestamp puts each share in a new file in the app-specific Pictures folder,
            // which needs no storage permission; nothing here deletes these files.
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match a FileProvider declared for the app whose paths cover this
            // folder, otherwise getUriForFile throws IllegalArgumentException, which the
            // IOException catch does not handle.
            bmpUri = FileProvider.getUriForFile(context,"de.belsarex.nlc21cm21.fileprovider",file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    // download File
    public void downloadFile(final String url, String boostid){
        // This creates LR-Images at the external storage root, while the download itself is placed
        // under the public Pictures folder below.
        File direct = new File(Environment.getExternalStorageDirectory() + "/LR-Images");

        if (!direct.exists())
        {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // url is a path relative to the base URL, like the other image loads in this activity.
        Uri downloadUri = Uri.parse(Globals.getBaseUrl(this) + url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        // Allowed over Wi-Fi or mobile data but not while roaming, with a notification shown
        // during and after the download; the file lands at Pictures/LR-Images/<boostid>.jpg, e.g.
        // boostid "42" gives LR-Images/42.jpg whatever the source format.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverRoaming(false)
                .setTitle(getString(R.string.download))
                .setDescription("LR")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "LR-Images/" + boostid + ".jpg");

        mgr.enqueue(request);
    }

    // Permission Handling
    private boolean haveStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked; granted gives true, any other state false.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    //Requesting for the permission
    private void requestForStoragePermission() {
        // Request code 1 must match the check in onRequestPermissionsResult, which is what starts
        // the download afterwards.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults means the request was interrupted; only a grant of the first
            // and only permission starts the download, and a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(report.getCompositSrc(), report.getBoostid());
            }
        }
    }
}
