/*
 * Syncs the stored video groups and items with the server's content list, and removes items and
 * downloaded files the server no longer lists. doInBackground POSTs to
 * appconnect.php?action=getContent with the same cookie layout as the other calls, snapshots the
 * stored items, parses a 200 body as a VideoDTO array, and in one transaction clears items and
 * groups and reinserts every group with its elements. Snapshot entries whose id the reply does not
 * contain are then passed to deleteVideo and their files removed. onPostExecute calls the
 * fragment's getData on the UI thread, whether or not anything changed.
 */
package de.belsarex.nlc21cm21.servercalls;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.belsarex.nlc21cm21.Globals;
import de.belsarex.nlc21cm21.database.AppDatabase;
import de.belsarex.nlc21cm21.fragments.VideoFragment;
import de.belsarex.nlc21cm21.objects.video.VideoDTO;
import de.belsarex.nlc21cm21.objects.video.VideoGroup;
import de.belsarex.nlc21cm21.objects.video.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Arguments to execute are not read, and the result reaches the fragment through the database, not
 * the return value.
 */
public class GetVideosAsyncTask extends AsyncTask<String,Void, Void> {

    private static final String TAG = "GetVideosAsyncTask";

    private String data;
    private StringBuilder result;
    private VideoFragment container;
    private HttpURLConnection urlConnection;

    private SharedPreferences mPrefs;

    public GetVideosAsyncTask(VideoFragment container)
    {
        this.container = container;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... strings) {

        URL url;
        result = new StringBuilder();
        try{
            //action=getContent
            url = new URL(Globals.getBaseUrl(container.getContext()) + "appconnect.php?action=getContent");
            urlConnection = (HttpURLConnection) url.openConnection();
            //Send POST
            urlConnection.setRequestMethod("POST");
            //Set Cookie with Publickey
            String cookie = mPrefs.getString("PHPSESSID", "") + "; " + mPrefs.getString("FE_USER_AUTH", "") + "; " + mPrefs.getString("FE_AUTO_LOGIN", "");
            // Three session values and the public key from default preferences, joined with "; ";
            // a missing one adds an empty part.
            cookie += "; " + mPrefs.getString("APP-PUBLICKEY", "");
            urlConnection.setRequestProperty("Cookie",cookie);
            //Set Content-Type
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Other statuses leave result empty; their code and message go to data.
            if (urlConnection.getResponseCode() == 200) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
            else{
                data = urlConnection.getResponseCode() + ": " + urlConnection.getResponseMessage();
            }
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        finally {
            // Unset when the URL could not be built or opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        if (result != null){
            // Taken before the transaction deletes the rows, so it still lists every stored item;
            // the cast needs the DAO to return an ArrayList.
            ArrayList<VideoItem> videoItems = (ArrayList<VideoItem>) AppDatabase.getInstance(container.getContext()).videoItemDao().getAllVideoItems();

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try {
                // A reply that is JSON but not an array throws JsonSyntaxException, caught below,
                // before anything is deleted.
                VideoDTO[] videos = gson.fromJson(result.toString(), VideoDTO[].class);
                if (videos != null) {

                    // Items and groups are cleared only once the reply has parsed to an array. An
                    // empty body gives null and leaves the database alone. Clearing and refilling
                    // are one transaction, so a screen reading meanwhile never finds them empty.
                    AppDatabase.getInstance(container.getContext()).beginTransaction();
                    AppDatabase.getInstance(container.getContext()).videoItemDao().deleteAllVideos();
                    AppDatabase.getInstance(container.getContext()).videoGroupDao().deleteAllVideoGroups();

                    for (VideoDTO video : videos){
                        for (VideoGroup group : video.getGroups()){
                            for (VideoItem item : group.getElements()){
                                // Set before the insert at the end of this group's loop, so each
                                // stored item carries the id of the group it arrived in.
                                item.setGroupId(group.getId());

                                // items still delivered by the server are kept
                                for(int i = 0; i < videoItems.size(); i++){
                                    VideoItem itemToCheck = videoItems.get(i);
                                    if (itemToCheck.getId().equals(item.getId())){
                                        videoItems.remove(i);
                                        // Removing at i shifts later entries left, so i-- rechecks
                                        // index i: with snapshot ids a, b, b and a matching item
                                        // b, the b at 1 is removed, the second b moves to 1 and is
                                        // checked and removed too.
                                        i--;
                                    }
                                }
                            }
                            AppDatabase.getInstance(container.getContext()).videoItemDao().insertVideoList(group.getElements());
                        }
                        AppDatabase.getInstance(container.getContext()).videoGroupDao().insertVideoGroupList(video.getGroups());
                    }
                    AppDatabase.getInstance(container.getContext()).setTransactionSuccessful();
                    AppDatabase.getInstance(container.getContext()).endTransaction();

                    // Runs after the commit, outside the transaction; what is left in the snapshot
                    // is the stored items whose ids the reply no longer contains.
                    for (VideoItem item : videoItems){
                        AppDatabase.getInstance(container.getContext()).videoItemDao().deleteVideo(item);
                        try {
                            // E.g. file name clip.mp4 gives
                            // /sdcard/Android/data/de.belsarex.nlc21cm21/files/clip.mp4.
                            String path = "/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + item.getFileName();
                            File file = new File(path);
                            // File.delete returns false instead of throwing when the file is
                            // absent, so a missing file only skips the log line.
                            if (file.delete()){
                                Log.d(TAG, "doInBackground: deleted File from Device");
                            }
                        } catch (Resources.NotFoundException e) {
                            Log.d(TAG, "doInBackground: delete File - file not found!");
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            catch (JsonSyntaxException exc) {
                exc.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void data){
        super.onPostExecute(data);
        container.getData();


    }
}
