/*
 * Shows a two-level browser of reports: a list of report types read from the app database, then
 * the reports of the chosen type. Both are queried on plain background threads and handed to the
 * UI thread, which clears and refills the lists the adapters hold. Tapping a report opens a player
 * or image screen. Share and download actions go through the system DownloadManager: storage
 * permission is requested first when it is missing, and the waiting report is kept in a field
 * until the permission result arrives. A receiver, registered while the view exists, listens for
 * finished downloads, removes them from the static loadingItems map that isFileDownloading reads,
 * and resumes a pending video share.
 */
package de.belsarex.nlc21cm21.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.ImageActivity;
import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.NlcDownloadManager;
import de.belsarex.nlc21cm21.PlayerActivity;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.ReportActivity;
import de.belsarex.nlc21cm21.adapter.SocialListRecyclerViewAdapter;
import de.belsarex.nlc21cm21.adapter.SocialListTypesRecyclerViewAdapter;
import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.objects.Report;
import de.belsarex.nlc21cm21.servercalls.GetSocialListAsyncTask;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialListFragment extends Fragment {

    private SocialListTypesRecyclerViewAdapter types_adapter;
    private SocialListRecyclerViewAdapter report_adapter;
    private ArrayList<String> mData;
    private ArrayList<Report> mDataReports;
    private ProgressDialog dialog;
    /**
     * Static so that isReportListVisible can read the report list without an instance; initView
     * reassigns both lists, so they always point at the most recently created view.
     */
    private static RecyclerView type_list, report_list;
    private View view;
    private Context context;
    private static final String TAG = "SocialListFragment";
    private DownloadManager dm;
    private NetworkUtils networkUtils;
    /**
     * Id returned by the last enqueue call; every enqueue also records its id in loadingItems,
     * which is what the receiver matches against.
     */
    private long enq;
    public static final String REPORT_TYPE_VIDEO = "video";
    public static final String REPORT_TYPE_IMAGE = "image";
    /**
     * Report whose download is waiting on the storage permission answer;
     * onRequestPermissionsResult reads it.
     */
    private Report tempDownloadItem;
    /**
     * When this is non-empty as the view is created, that type's report list opens at once and the
     * field is reset to "", so it takes effect for one creation only.
     */
    public static String report_intent_type = "";
    /**
     * Video to share once its own download finishes; null means no share is pending.
     */
    private Report downloadAndShareItem = null;
    /**
     * Recreated empty in every onCreateView, so downloads enqueued under an earlier view are no
     * longer tracked once a new view is built.
     */
    public static HashMap<Long, String> loadingItems; //long == downloadid, String == report id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_social_list, container, false);
        context = getContext();
        dialog = new ProgressDialog(this.getContext());
        // The adapters built in initView receive these exact list objects, and later updates clear
        // and refill them in place, so they must exist before initView runs and must never be
        // reassigned.
        mData = new ArrayList<String>();
        mDataReports = new ArrayList<Report>();
        loadingItems = new HashMap<>();
        initView();
        getData();
        networkUtils = new NetworkUtils(getContext());
        if (networkUtils.isConnectingToInternet()) {
            new GetSocialListAsyncTask(this).execute();
            // mData is always still empty here: getData's thread hands its result over through
            // runOnUiThread, which can only run after this method returns. So the wait dialog
            // shows on every online start, and updateView later dismisses it.
            if (mData.size() < 1) {
                showDialog(true);
            }
        } else {
            networkUtils.noNetwork(view.findViewById(R.id.socialList_container));
        }

        if (!report_intent_type.equals("")) {
            loadReportList(report_intent_type);
            report_intent_type = "";
        }
        // Registered here and unregistered in onDestroyView, so completions are only seen while
        // the view exists; a download that finishes after that keeps its entry until loadingItems
        // is recreated.
        getContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(receiver);
    }

    private void initView() {
        MainActivity.setTitle(getString(R.string.erfahrungen));
        type_list = view.findViewById(R.id.type_list);
        type_list.setHasFixedSize(true);
        type_list.setLayoutManager(new LinearLayoutManager(getContext()));

        report_list = view.findViewById(R.id.report_list);
        report_list.setHasFixedSize(true);
        report_list.setLayoutManager(new LinearLayoutManager(getContext()));

        types_adapter = new SocialListTypesRecyclerViewAdapter(getContext(), new SocialListTypesRecyclerViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position, String type) {
                loadReportList(type);
            }
        }, mData);
        type_list.setAdapter(types_adapter);

        report_adapter = new SocialListRecyclerViewAdapter(getContext(), new SocialListRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Report report) {
                showReportContent(report);
            }

            @Override
            public void onShareClick(Report report) {
                startShare(report);
            }

            @Override
            public void onDownloadClick(Report report) {
                downloadOrDelete(report);
            }
        }, mDataReports);
        // Stable ids, together with disabled change animations, let the frequent
        // notifyDataSetChanged calls rebind rows in place instead of cross-fading them.
        report_adapter.setHasStableIds(true);
        RecyclerView.ItemAnimator animator = report_list.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        report_list.setAdapter(report_adapter);
    }

    /**
     * Every type other than video is treated as an image and opened from its composite source
     * without a network check. A video plays from local storage when downloaded, streams from the
     * base URL when online, and otherwise only shows the no-network notice.
     */
    private void showReportContent(Report report) {
        if (report.getSbtype().equals(REPORT_TYPE_VIDEO)) {
            Intent i = new Intent(context, PlayerActivity.class);
            if (NlcDownloadManager.isFileDownloaded(report.getFileName())) {
                i.putExtra("VIDEO_FILE", "/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + report.getFileName());
                startActivity(i);
            } else {
                if (networkUtils.isConnectingToInternet()) {
                    i.putExtra("VIDEO_FILE", Globals.getBaseUrl(context) + report.getVideoSrc());
                    startActivity(i);
                } else {
                    networkUtils.noNetwork(view.findViewById(R.id.socialList_container));
                }
            }
        } else {
            Intent i = new Intent(context, ImageActivity.class);
            i.putExtra(ImageActivity.INTENT_IMAGE, report.getCompositSrc());
            startActivity(i);
        }
    }

    /**
     * Acts as a toggle: if the file is already on disk it is deleted, with a confirmation dialog
     * for videos and silently for images apart from an error toast, and otherwise a download is
     * enqueued. Without permission the report is parked in the field; after a grant it is always
     * downloaded, never deleted.
     */
    private void downloadOrDelete(Report tempDownloadItem) {
        if (tempDownloadItem.getSbtype().equals(REPORT_TYPE_VIDEO)) {
            if (haveStoragePermission()) {
                if (NlcDownloadManager.isFileDownloaded(tempDownloadItem.getFileName())) {
                    showDeleteDialog("/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + tempDownloadItem.getFileName());
                } else {
                    downloadContent(tempDownloadItem);
                    report_adapter.notifyDataSetChanged();
                }
            } else {
                this.tempDownloadItem = tempDownloadItem;
                requestForStoragePermission();
            }
        } else {
            if (haveStoragePermission()) {
                if (NlcDownloadManager.isImageDownloaded(tempDownloadItem.getFileName())) {
                    deleteFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + tempDownloadItem.getFileName(), false);
                } else {
                    downloadFile(tempDownloadItem);
                    report_adapter.notifyDataSetChanged();
                }
            } else {
                this.tempDownloadItem = tempDownloadItem;
                requestForStoragePermission();
            }
        }
    }

    /**
     * The database query runs on a new thread, off the UI thread. The title changes at once to
     * include the type, while the list switch happens later in showReports.
     */
    private void loadReportList(final String type) {
        MainActivity.setTitle(getString(R.string.erfahrungen), type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Report> data = (ArrayList<Report>) AppDatabase.getInstance(getContext())
                        .reportDao()
                        .getReportsByType(type);
                showReports(data);
            }
        }).start();
    }

    private void showReports(final ArrayList<Report> data) {
        // Adapter data may only change on the UI thread, so the list swap is posted there; a
        // fragment detached while the query ran has no activity left and shows nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDataReports.clear();
                mDataReports.addAll(data);
                report_adapter.notifyDataSetChanged();
                type_list.setVisibility(View.GONE);
                report_list.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the known report types from the database on a background thread; updateView then fills
     * the type list and hides the wait dialog.
     */
    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> data = (ArrayList<String>) AppDatabase.getInstance(getContext()).reportDao().getReportTypes();
                if (getActivity() != null) {
                    updateView(data);
                }
            }
        }).start();
    }

    private void updateView(final ArrayList<String> data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.clear();
                mData.addAll(data);
                types_adapter.notifyDataSetChanged();
                showDialog(false);
            }
        });
    }

    /**
     * Switches back from reports to types and drops the type from the title; mDataReports keeps
     * its rows until the next loadReportList.
     */
    public void toggleReportView() {
        MainActivity.setTitle(getString(R.string.erfahrungen));
        report_list.setVisibility(View.GONE);
        type_list.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a view to have been created, because report_list is only assigned in initView.
     */
    public static boolean isReportListVisible() {
        if (report_list.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * One ProgressDialog per view is reused; its message is set again on every show.
     */
    public void showDialog(boolean show) {
        if (show) {
            if (dialog != null) {
                dialog.setMessage(getString(R.string.bitte_warten));
                dialog.show();
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Scans the map's values for the report id, so a report counts as downloading from its enqueue
     * until the receiver sees its completion.
     */
    public static boolean isFileDownloading(String id) {
        return loadingItems.containsValue(id);
    }

    private void showDeleteDialog(final String path) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
        deleteDialog.setMessage(R.string.delete_video_now)
                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(path, true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = deleteDialog.create();
        dialog.show();
    }

    /**
     * Success requires that the file existed and that delete returned true; a missing file
     * therefore gets the error toast too. The rows are refreshed only on success.
     */
    private void deleteFile(String path, boolean showMessage) {
        boolean deleted = false;
        File file = new File(path);
        if (file.exists()) {
            deleted = file.delete();
        }
        if (deleted) {
            if (showMessage) {
                Toast.makeText(getContext(), R.string.dateigeloescht, Toast.LENGTH_SHORT).show();
            }
            report_adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), getString(R.string.fehler), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first menu entry is labelled by case: a video already on disk gets video_freigeben, a
     * video not yet on disk gets video_save_share, and an image gets shareimage. Index 0 shares
     * the content and index 1 shares the report's link, so choosing entry 0 for an undownloaded
     * video goes into shareVideo's download branch.
     */
    public void startShare(final Report report) {
        final boolean isVideo = report.getSbtype().equals(REPORT_TYPE_VIDEO);
        String share = isVideo ?
                NlcDownloadManager.isFileDownloaded(report.getFileName()) ?
                        getResources().getString(R.string.video_freigeben) :
                        getResources().getString(R.string.video_save_share) :
                getResources().getString(R.string.shareimage);
        String link = getResources().getString(R.string.sharelink);

        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(context);
        mBuilder.setTitle(R.string.menu);
        final CharSequence[] items = new CharSequence[]{share, link};
        mBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (isVideo) {
                            shareVideo(report);
                        } else {
                            ReportActivity.shareImage(Globals.getBaseUrl(context)+ report.getCompositSrc(), context);
                        }
                        break;
                    case 1:
                        ReportActivity.shareLink(context, report.getShareLink());
                        break;
                }
            }
        });
        android.app.AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    private void shareVideo(Report downloadAndShareItem) {
        if (NlcDownloadManager.isFileDownloaded(downloadAndShareItem.getFileName())) {
            File videofile = new File("/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + downloadAndShareItem.getFileName());
            // The file is exposed through the FileProvider authority as a content URI, and that
            // URI is attached as the stream for the chooser.
            Uri videoURI = FileProvider.getUriForFile(getContext(), "de.belsarex.nlc21cm21.fileprovider", videofile);
            Intent mail = new Intent(Intent.ACTION_SEND);
            mail.setType("video/mp4");
            mail.putExtra(Intent.EXTRA_SUBJECT, "Video");
            mail.putExtra(Intent.EXTRA_STREAM, videoURI);
            mail.putExtra(Intent.EXTRA_TEXT, downloadAndShareItem.getTitle());
            startActivity(Intent.createChooser(mail, getString(R.string.video_freigeben)));
            this.downloadAndShareItem = null;
        } else {
            // Download first; the receiver shares the video once the download completes
            showDialog(true);
            downloadContent(downloadAndShareItem);
            this.downloadAndShareItem = downloadAndShareItem;
        }

    }

    /**
     * Does nothing but show the no-network notice when offline. The video goes to a fixed path
     * under the app's files directory, named after the report's file name, which is where
     * isFileDownloaded and shareVideo look for it. A SecurityException from enqueue leaves no
     * entry in loadingItems and shows an error toast.
     */
    private void downloadContent(Report report) {
        if (networkUtils.isConnectingToInternet()) {
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Globals.getBaseUrl(getContext()) + report.getVideoSrc()));
            request.setDestinationUri(Uri.fromFile(new File("/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + report.getFileName())));
            dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                enq = dm.enqueue(request);
                loadingItems.put(enq, report.getId());
                Toast.makeText(context, R.string.videospeichern, Toast.LENGTH_LONG).show();
            } catch (SecurityException e) {
                e.printStackTrace();//Ausnahmebehandlung
                Toast.makeText(context, R.string.fehler, Toast.LENGTH_LONG).show();
            }
        } else {
            networkUtils.noNetwork(view.findViewById(R.id.socialList_container));
        }
    }

    /**
     * Stores the image under its file name in the public Downloads directory, the path
     * downloadOrDelete deletes from. It is allowed over Wi-Fi or mobile data but not while
     * roaming, and the system notification stays visible after completion. Unlike downloadContent,
     * there is no connectivity check here.
     */
    public void downloadFile(Report report) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(Globals.getBaseUrl(context) + report.getCompositSrc());
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        Log.d(TAG, "downloadFile: filename = " + report.getFileName());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverRoaming(false);
        request.setTitle(getString(R.string.download));
        request.setDescription("LR");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, report.getFileName());

        enq = manager.enqueue(request);
        loadingItems.put(enq, report.getId());

    }

    private boolean haveStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForStoragePermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, such as from a cancelled request, or a denial does
                // nothing, and tempDownloadItem stays set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (tempDownloadItem.getSbtype().equals(REPORT_TYPE_VIDEO)) {
                        downloadContent(tempDownloadItem);
                    } else {
                        downloadFile(tempDownloadItem);
                    }
                }
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing id extra becomes -1. Since enqueue only returns real ids, -1 matches
                // nothing, and reportId stays null.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String reportId = null;
                for (long id: loadingItems.keySet()) {
                    if (id == downloadId) {
                        // The loop breaks right after removing, because continuing to iterate the
                        // key set after a removal would throw a ConcurrentModificationException.
                        reportId = loadingItems.remove(id);
                        report_adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // When the pending share item's own download completes, the wait dialog is hidden
                // and shareVideo runs again, which clears the field once the file is on disk.
                if (downloadAndShareItem != null && downloadAndShareItem.getId().equals(reportId)) {
                    showDialog(false);
                    shareVideo(downloadAndShareItem);
                }
            }
        }
    };
}
