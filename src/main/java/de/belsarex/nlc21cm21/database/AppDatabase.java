package de.belsarex.nlc21cm21.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.belsarex.nlc21cm21.objects.Report;
import de.belsarex.nlc21cm21.objects.video.VideoGroup;
import de.belsarex.nlc21cm21.objects.video.VideoItem;

/**
 * The app's local database: videos, video groups and reports. Room finds its implementation,
 * AppDatabase_Impl, by name.
 */
@Database(entities = {VideoItem.class, VideoGroup.class, Report.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract VideoItemDao videoItemDao();

    public abstract VideoGroupDao videoGroupDao();

    public abstract ReportDao reportDao();

    /**
     * One instance per process, built on first use.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "nlc21cm21.db")
                    .build();
        }
        return instance;
    }
}
