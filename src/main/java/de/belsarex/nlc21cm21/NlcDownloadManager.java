package de.belsarex.nlc21cm21;

import android.os.Environment;

import java.io.File;

/**
 * Tells whether downloaded content is on the device: videos in the app's files folder, where the
 * fragments download them to, images in the public Downloads folder.
 */
public class NlcDownloadManager {

    public static boolean isFileDownloaded(String name) {
        return new File("/sdcard/Android/data/de.belsarex.nlc21cm21/files/" + name).exists();
    }

    public static boolean isImageDownloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).exists();
    }
}
