/*
 * Shows video groups from the local database and, when one is picked, swaps the group list for a
 * list of that group's videos, where the adapter's callbacks play, download, delete or share a
 * video. Database reads run on background threads and hand their results to the UI thread, which
 * refills the lists the adapters hold. When online, a GetVideosAsyncTask is started, and a
 * progress dialog stays up until updateView dismisses it. Downloads go through the system
 * DownloadManager, and their ids are kept in the static loadingItems map until a completion
 * broadcast arrives. Static fields let other classes switch between the two lists and ask whether
 * a video is downloading.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.MainActivity;
import de.belsarex.nlc21cm21.NlcDownloadManager;
import de.belsarex.nlc21cm21.PlayerActivity;
import de.belsarex.nlc21cm21.R;
import de.belsarex.nlc21cm21.adapter.VideoGroupRecyclerViewAdapter;
import de.belsarex.nlc21cm21.adapter.VideoRecyclerViewAdapter;
import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.objects.video.VideoGroup;
import de.belsarex.nlc21cm21.objects.video.VideoItem;
import de.belsarex.nlc21cm21.servercalls.GetVideosAsyncTask;
import de.belsarex.nlc21cm21.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends Fragment {

    private static final String TAG = "VideoFragment";

    View view;

    private ProgressDialog dialog;

    /**
     * Static so that toggleVideoView and isVideoListVisible can reach it. It holds the list from
     * the latest onCreateView and is null before the first one, so those calls would throw a
     * NullPointerException then.
     */
    private static RecyclerView video_list;

    LinearLayoutManager layoutManager;

    private static RecyclerView videogroup_list;
    private VideoGroupRecyclerViewAdapter videogroup_adapter;
    private ArrayList<VideoGroup> mData;

    private VideoRecyclerViewAdapter video_adapter;
    private ArrayList<VideoItem> mDataVideos;

    /**
     * Context of the latest onCreateView, used by the static toggleVideoView and by
     * downloadContent.
     */
    private static Context context;

    /**
     * Group id set from outside the fragment. A non-empty value makes onCreateView open that
     * group's videos directly, then it is reset to "" so this happens only once.
     */
    public static String video_intent_type = "";

    // DOWNLOAD MANAGEMENT
    private DownloadManager dm;
    /**
     * Id returned by the latest DownloadManager enqueue, stored as a key in loadingItems.
     */
    private long enq;
    /**
     * Maps DownloadManager ids to video ids. It is recreated empty in every onCreateView, so
     * downloads started from an earlier view are no longer listed after that.
     */
    public static HashMap<Long, String> loadingItems;
    // TEMP VARIABLES FOR PERMISSION REQUEST
    private VideoItem tempDownloadItem;
    private NetworkUtils networkUtils;

    public VideoFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_video, container, false);

        // Stored before initView and any download run, because both read it.
        context = getContext();

        dialog = new ProgressDialog(getContext());
        mData = new ArrayList<>();
        mDataVideos = new ArrayList<>();
        loadingItems = new HashMap<>();
        // initView must come before getData, because updateView notifies videogroup_adapter, which
        // initView creates.
        initView();
        getData();

        networkUtils = new NetworkUtils(getContext());
        if(networkUtils.isConnectingToInternet()) {
            new GetVideosAsyncTask(this).execute();
            // mData was just created empty, and only a runnable posted to the UI thread refills
            // it. So it is still empty here, and the dialog shows whenever the device is online.
            if (mData.size() < 1) {
                showDialog(true);
            }
        }else{
            networkUtils.noNetwork(view.findViewById(R.id.video_container));
        }

        // Registered once per created view and unregistered in onDestroyView, so the two calls
        // must stay paired.
        getContext().registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        if(!video_intent_type.equals("")){
            loadIntentVideoList(video_intent_type);
            video_intent_type="";
        }

        return view;
    }

    /**
     * Clears a finished download from loadingItems. The id defaults to -1 when the broadcast has
     * no extra, and it is only acted on when it matches a stored key.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadedId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                for(Long id : loadingItems.keySet()) {
                    if(id == downloadedId){
                        // Removing while iterating the key set is only safe because the loop
                        // breaks right after. Continuing would throw a
                        // ConcurrentModificationException.
                        loadingItems.remove(id);
                        // Redraws rows so that the finished video no longer shows as downloading.
                        video_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(receiver);
    }

    private void initView() {
        MainActivity.setTitle(getString(R.string.videos));

        videogroup_list = view.findViewById(R.id.videogroup_list);
        videogroup_list.setHasFixedSize(true);
        videogroup_list.setLayoutManager(new LinearLayoutManager(getContext()));

        // VIDEOS
        layoutManager = new LinearLayoutManager(getContext());

        video_list = view.findViewById(R.id.video_list);
        video_list.setHasFixedSize(true);
        video_list.setLayoutManager(layoutManager);

        // Picking a group loads its videos from the database and hides the group list.
        videogroup_adapter = new VideoGroupRecyclerViewAdapter(getContext(),
                new VideoGroupRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, VideoGroup videoGroup) {
                        loadVideoList(videoGroup);
                    }
                }, mData);

        videogroup_list.setAdapter(videogroup_adapter);

        video_adapter = new VideoRecyclerViewAdapter(this, new VideoRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, VideoItem item) {
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                // A downloaded video plays from the app's external files folder. Otherwise it
                // streams from the base URL plus its source path, which needs a network
                // connection.
                if (NlcDownloadManager.isFileDownloaded(item.getFileName())) {
                    String file = "/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + item.getFileName();
                    intent.putExtra("VIDEO_FILE", file);
                    startActivity(intent);
                } else {
                    if(networkUtils.isConnectingToInternet()) {
                        intent.putExtra("VIDEO_FILE", Globals.getBaseUrl(getContext()) + item.getVideoSrc());
                        startActivity(intent);
                    }else{
                        networkUtils.noNetwork(view.findViewById(R.id.video_container));
                    }
                }
            }

            @Override
            public void onDownloadClick(int position, VideoItem item) {
                // Acts as a toggle: a downloaded file is offered for deletion, otherwise a
                // download starts. Without permission, the item is kept so that
                // onRequestPermissionsResult can start its download once permission is granted.
                if (haveStoragePermission()) {
                    if (NlcDownloadManager.isFileDownloaded(item.getFileName())) {
                        deleteFile(item.getFileName());
                    } else {
                        downloadContent(item);
                        // Redraws rows after downloadContent has added the new id to loadingItems.
                        video_adapter.notifyDataSetChanged();
                    }
                } else {
                    tempDownloadItem = item;
                    requestForStoragePermission();
                }

            }

            @Override
            public void onShareClick(int position, VideoItem item) {
                File videoFile = new File("/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + item.getFileName());
                // The authority must match a FileProvider declared in the manifest. getUriForFile
                // throws IllegalArgumentException for a path outside that provider's configured
                // roots.
                Uri uri = FileProvider.getUriForFile(getContext(), "de.belsarex.nlc21cm21.fileprovider", videoFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle());
                startActivity(Intent.createChooser(shareIntent, getString(R.string.video_freigeben)));
            }
        }, mDataVideos);
        // Stable ids require the adapter to return a unique getItemId for every row.
        video_adapter.setHasStableIds(true);
        video_list.setAdapter(video_adapter);
    }

    private void loadVideoList(VideoGroup videoGroup) {
        MainActivity.setTitle(getString(R.string.videos), videoGroup.getTitle());
        // Room queries run on this background thread rather than the main thread, and showVideos
        // carries the result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the DAO returns an ArrayList. Any other List type would throw a
                // ClassCastException here.
                ArrayList<VideoItem> data = (ArrayList<VideoItem>) AppDatabase.getInstance(getContext()).videoItemDao()
                        .getVideosByGroupId(videoGroup.getId());
                showVideos(data);
            }
        }).start();
    }

    /**
     * Same as loadVideoList but starts from a bare group id, so it looks up the group to set the
     * toolbar subtitle.
     */
    private void loadIntentVideoList(String videoGroupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SET GROUP TITLE
                VideoGroup videoGroup = AppDatabase.getInstance(getContext()).videoGroupDao()
                        .getVideoGroupById(videoGroupId);
                // getVideoGroupById returns null for a group not stored yet, which keeps the title.
                if (videoGroup != null) {
                    setTitleAsync(videoGroup.getTitle());
                }

                ArrayList<VideoItem> data = (ArrayList<VideoItem>) AppDatabase.getInstance(getContext()).videoItemDao()
                        .getVideosByGroupId(videoGroupId);
                showVideos(data);
            }
        }).start();
    }

    /**
     * Posts the title change to the UI thread, since it is called from the query thread.
     */
    private void setTitleAsync(String title){
        // A fragment detached while the query ran has no activity left, and nothing is shown.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.setTitle(getString(R.string.videos), title);
            }
        });
    }

    /**
     * Both adapters keep references to these same lists, so they are cleared and refilled in place
     * rather than replaced.
     */
    private void showVideos(ArrayList<VideoItem> data){
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDataVideos.clear();
                mDataVideos.addAll(data);
                video_adapter.notifyDataSetChanged();
                // Scrolls back to the top so that a newly opened group starts at its first video
                // instead of the old scroll offset.
                layoutManager.scrollToPosition(0);

                videogroup_list.setVisibility(View.GONE);
                video_list.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads every stored group on a background thread. The result only reaches the UI if the
     * fragment still has an activity.
     */
    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoGroup> data = (ArrayList<VideoGroup>) AppDatabase.getInstance(getContext()).videoGroupDao()
                        .getAllVideoGroups();
                if(getActivity()!=null){
                    updateView(data);
                }
            }
        }).start();
    }

    private void updateView(ArrayList<VideoGroup> data){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.clear();
                mData.addAll(data);
                videogroup_adapter.notifyDataSetChanged();

                // Dismisses the progress dialog that onCreateView opened while the list was still
                // empty.
                showDialog(false);
            }
        });
    }

    /**
     * true shows the dialog with the wait message, false dismisses it. A null dialog does nothing.
     */
    public void showDialog(boolean show) {
        if(show && dialog!=null){
            dialog.setMessage(getString(R.string.bitte_warten));
            dialog.show();
        }else if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Returns from a group's videos to the group list and resets the title to the plain video
     * heading.
     */
    public static void toggleVideoView(){
        MainActivity.setTitle(context.getString(R.string.videos));
        video_list.setVisibility(View.GONE);
        videogroup_list.setVisibility(View.VISIBLE);
    }

    public static boolean isVideoListVisible(){
        return video_list.getVisibility()==View.VISIBLE;
    }

    // Checks whether the video with the given id is currently downloading
    public static boolean isFileDownloading(String id){
        // Linear scan over every pending download's video id. The argument must not be null,
        // because equals is called on it.
        for(String s: loadingItems.values()){
            if(id.equals(s)){
                return true;
            }
        }
        return false;
    }

    /**
     * The argument is a file name, not a full path. It is joined to the app's files folder only
     * after the user confirms.
     */
    private void deleteFile(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_video_now)
                .setPositiveButton(R.string.ja,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String deleteFile = "/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + path;
                                File file = new File(deleteFile);
                                boolean deleted = false;
                                // A file that does not exist leaves deleted false and therefore
                                // shows the error toast.
                                if (file.exists()) {
                                    deleted = file.delete();
                                }
                                if (deleted == true) {
                                    Toast.makeText(getContext(), R.string.dateigeloescht, Toast.LENGTH_SHORT).show();
                                    // Redraws rows so that the deleted video shows as not
                                    // downloaded again.
                                    video_adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.fehler), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // DOWNLOADING VIDEOS
    private void downloadContent(VideoItem item){
        if(networkUtils.isConnectingToInternet()) {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(Globals.getBaseUrl(getContext()) + item.getVideoSrc()));
            request.setDestinationUri(
                    Uri.fromFile(new File("/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + item.getFileName())));
            // The service is fetched through the static context from the latest onCreateView.
            dm = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                // The id goes into loadingItems only after enqueue succeeds. A SecurityException
                // leaves the map unchanged and shows an error toast.
                enq = dm.enqueue(request);
                loadingItems.put(enq, item.getId());
                Toast.makeText(context, R.string.videospeichern, Toast.LENGTH_LONG).show();
            } catch (SecurityException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.fehler, Toast.LENGTH_LONG).show();
            }
        }else{
            networkUtils.noNetwork(view.findViewById(R.id.video_container));
        }
    }

    private boolean haveStoragePermission() {
        // True only when WRITE_EXTERNAL_STORAGE is granted to this app's context.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForStoragePermission() {
        // Request code 1 must match the case in onRequestPermissionsResult, or the pending
        // download never resumes.
        int STORAGE_REQUEST_CODE = 1;
        requestPermissions(new  String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // grantResults can be empty when the request is interrupted, hence the length check
            // before index 0.
            case 1:
                //If permission is granted
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    //Download Content
                    downloadContent(tempDownloadItem);
                }
                break;
        }
    }
}
