/*
 * Builds the SQLite open helper for AppDatabase: at version 1 it creates the VideoItem, VideoGroup
 * and Report tables plus Room's master table, which holds a fixed identity hash. Each open
 * registers the invalidation tracker, which watches the three tables. Schema validation accepts
 * whatever tables it finds. Each DAO is created on first request and cached in a volatile field
 * under double-checked locking, so every caller shares one instance per database. clearAllTables
 * empties all three tables in one transaction.
 */
package de.belsarex.nlc21cm21.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of AppDatabase, held by hand like the DAO implementations: it creates the three
 * tables with the columns the DAOs bind and read, and hands out the DAOs.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The same string is passed as both the identity hash and the legacy hash. It is written into
   * room_master_table on creation and compared on every open, so changing it makes an existing
   * database fail that check.
   */
  private static final String IDENTITY_HASH = "nlc21cm21-schema-1";

  /**
   * volatile so that a DAO published inside the synchronized block is seen fully built by threads
   * that read it without the lock.
   */
  private volatile VideoItemDao _videoItemDao;

  private volatile VideoGroupDao _videoGroupDao;

  private volatile ReportDao _reportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names must match those the DAO implementations bind and read. In VideoItem, share
        // is INTEGER NOT NULL, while VideoGroup's share is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoItem` (`id` TEXT NOT NULL, `groupId` TEXT, `tstymp` TEXT, `title` TEXT, `share` INTEGER NOT NULL, `description` TEXT, `videoSrc` TEXT, `imgSrc` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoGroup` (`id` TEXT NOT NULL, `pid` TEXT, `sorting` TEXT, `tstamp` TEXT, `title` TEXT, `language` TEXT, `type` TEXT, `videoSrc` TEXT, `imgSrc` TEXT, `imgSize` TEXT, `iconSrc` TEXT, `text` TEXT, `description` TEXT, `published` TEXT, `_protected` TEXT, `groups` TEXT, `limit_startpoint` TEXT, `alias` TEXT, `share` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Report` (`id` TEXT NOT NULL, `boostid` TEXT, `type` TEXT, `sbtype` TEXT, `title` TEXT, `description` TEXT, `preview` TEXT, `compositSrc` TEXT, `videoSrc` TEXT, `shareLink` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, overwritten whenever the tables
        // are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `VideoItem`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `Report`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Runs on every open so that writes to the watched tables reach observers.
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Reports any schema as valid without checking columns; only the identity hash ties the
        // stored layout to this code.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration the database builder made, so the helper opens the
    // file named there.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches only the tables listed here, so a new entity table needs an entry here
    // as well as in createAllTables.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "VideoItem", "VideoGroup", "Report");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The three deletes share one transaction, so either all tables
    // are emptied or none.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VideoItem`");
      _db.execSQL("DELETE FROM `VideoGroup`");
      _db.execSQL("DELETE FROM `Report`");
      super.setTransactionSuccessful();
    } finally {
      // If a delete throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // deletes back.
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Empty: the schema uses only text and integer columns, so no type converters are needed.
    return new HashMap<Class<?>, List<Class<?>>>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public VideoItemDao videoItemDao() {
    // The first check skips the lock once the DAO exists. The second check, under the database's
    // lock, stops two threads from each building one.
    if (_videoItemDao == null) {
      synchronized (this) {
        if (_videoItemDao == null) {
          _videoItemDao = new VideoItemDao_Impl(this);
        }
      }
    }
    return _videoItemDao;
  }

  @Override
  public VideoGroupDao videoGroupDao() {
    if (_videoGroupDao == null) {
      synchronized (this) {
        if (_videoGroupDao == null) {
          _videoGroupDao = new VideoGroupDao_Impl(this);
        }
      }
    }
    return _videoGroupDao;
  }

  @Override
  public ReportDao reportDao() {
    if (_reportDao == null) {
      synchronized (this) {
        if (_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
      }
    }
    return _reportDao;
  }
}
