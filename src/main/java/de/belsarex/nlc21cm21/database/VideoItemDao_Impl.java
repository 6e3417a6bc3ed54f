/*
 * Maps VideoItem objects to and from rows of the VideoItem table in a Room SQLite database. Writes
 * go through one of three prepared objects created once in the constructor: the insert-or-replace
 * adapter, the delete-by-id adapter, or the shared delete-all statement. Each write runs inside
 * its own transaction, which is committed only when no exception escapes. Reads acquire a
 * RoomSQLiteQuery, run it through DBUtil.query, copy each cursor row into a new VideoItem by
 * column name, and then close the cursor and release the query in a finally block. Every method
 * first asserts that it is not inside a suspending transaction.
 */
package de.belsarex.nlc21cm21.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.belsarex.nlc21cm21.objects.video.VideoItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VideoItemDao_Impl implements VideoItemDao {
  /**
   * Database that every statement, adapter and transaction in this class runs against. It is fixed
   * at construction.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert-or-replace statement for the eight VideoItem columns. Both insertVideo and
   * insertVideoList use it.
   */
  private final EntityInsertionAdapter<VideoItem> __insertionAdapterOfVideoItem;

  private final EntityDeletionOrUpdateAdapter<VideoItem> __deletionAdapterOfVideoItem;

  /**
   * Single compiled delete-all statement shared between calls. It must be acquired before use and
   * released afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllVideos;

  public VideoItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoItem = new EntityInsertionAdapter<VideoItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing with an existing key or unique constraint is
        // overwritten instead of making the insert fail.
        return "INSERT OR REPLACE INTO `VideoItem` (`id`,`groupId`,`tstymp`,`title`,`share`,`description`,`videoSrc`,`imgSrc`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Placeholders 1 to 8 follow the column order in the INSERT text. Reordering either the
      // columns or the binds would put values in the wrong columns. Null strings are bound as SQL
      // NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, VideoItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.getTstymp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTstymp());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        final int _tmp;
        // The boolean is stored as the integer 1 or 0. The read methods treat any nonzero value as
        // true, so a stored 2 would also read back as true.
        _tmp = value.isShare() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getVideoSrc() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoSrc());
        }
        if (value.getImgSrc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgSrc());
        }
      }
    };
    this.__deletionAdapterOfVideoItem = new EntityDeletionOrUpdateAdapter<VideoItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoItem value) {
        // With a null id the WHERE clause becomes id = NULL, which SQL never treats as true, so no
        // row is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllVideos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this removes every row. SQLite matches table names without
        // regard to case, so videoitem refers to the same table as VideoItem.
        final String _query = "DELETE FROM videoitem";
        return _query;
      }
    };
  }

  @Override
  public void insertVideoList(ArrayList<VideoItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are written in one transaction. If any insert throws, setTransactionSuccessful
      // is skipped and none of the rows are kept.
      __insertionAdapterOfVideoItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideo(VideoItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVideo(VideoItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllVideos() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in finally after
    // endTransaction, so it goes back to the shared holder even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVideos.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllVideos.release(_stmt);
    }
  }

  @Override
  public List<VideoItem> getAllVideoItems() {
    final String _sql = "SELECT * FROM videoitem";
    // The second argument is the number of bind arguments, which is 0 because this query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, and the lookup throws if a
      // column is absent. This means the read does not depend on the column order that SELECT *
      // returns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfTstymp = CursorUtil.getColumnIndexOrThrow(_cursor, "tstymp");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVideoSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSrc");
      final int _cursorIndexOfImgSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSrc");
      // The list is presized to the cursor's row count. An empty table yields an empty list, not
      // null.
      final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VideoItem _item;
        _item = new VideoItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpTstymp;
        _tmpTstymp = _cursor.getString(_cursorIndexOfTstymp);
        _item.setTstymp(_tmpTstymp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final boolean _tmpShare;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShare);
        // Converts the stored integer back to a boolean, with 0 giving false and any other value
        // giving true.
        _tmpShare = _tmp != 0;
        _item.setShare(_tmpShare);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpVideoSrc;
        _tmpVideoSrc = _cursor.getString(_cursorIndexOfVideoSrc);
        _item.setVideoSrc(_tmpVideoSrc);
        final String _tmpImgSrc;
        _tmpImgSrc = _cursor.getString(_cursorIndexOfImgSrc);
        _item.setImgSrc(_tmpImgSrc);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VideoItem> getVideosByGroupId(final String groupId) {
    // LIKE treats % and _ inside groupId as wildcards, and in SQLite it ignores ASCII case by
    // default. For example, "ab%" matches the groups "ab1" and "AB2". A null groupId makes LIKE
    // NULL, which returns no rows.
    final String _sql = "SELECT * FROM videoitem WHERE groupId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (groupId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfTstymp = CursorUtil.getColumnIndexOrThrow(_cursor, "tstymp");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVideoSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSrc");
      final int _cursorIndexOfImgSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSrc");
      final List<VideoItem> _result = new ArrayList<VideoItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VideoItem _item;
        _item = new VideoItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpTstymp;
        _tmpTstymp = _cursor.getString(_cursorIndexOfTstymp);
        _item.setTstymp(_tmpTstymp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final boolean _tmpShare;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShare);
        _tmpShare = _tmp != 0;
        _item.setShare(_tmpShare);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpVideoSrc;
        _tmpVideoSrc = _cursor.getString(_cursorIndexOfVideoSrc);
        _item.setVideoSrc(_tmpVideoSrc);
        final String _tmpImgSrc;
        _tmpImgSrc = _cursor.getString(_cursorIndexOfImgSrc);
        _item.setImgSrc(_tmpImgSrc);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getListOfIDs() {
    final String _sql = "SELECT id FROM videoitem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only column, because the query selects just id.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoItem getVideoByID(String ID) {
    // Matching uses LIKE, so wildcards or a difference in case can match several rows. Only the
    // first row the cursor returns is mapped.
    final String _sql = "SELECT * FROM videoitem WHERE id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (ID == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, ID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfTstymp = CursorUtil.getColumnIndexOrThrow(_cursor, "tstymp");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfVideoSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSrc");
      final int _cursorIndexOfImgSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSrc");
      final VideoItem _result;
      // When the cursor has no row the method returns null instead of throwing, so callers must
      // check for null.
      if (_cursor.moveToFirst()) {
        _result = new VideoItem();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _result.setGroupId(_tmpGroupId);
        final String _tmpTstymp;
        _tmpTstymp = _cursor.getString(_cursorIndexOfTstymp);
        _result.setTstymp(_tmpTstymp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final boolean _tmpShare;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShare);
        _tmpShare = _tmp != 0;
        _result.setShare(_tmpShare);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpVideoSrc;
        _tmpVideoSrc = _cursor.getString(_cursorIndexOfVideoSrc);
        _result.setVideoSrc(_tmpVideoSrc);
        final String _tmpImgSrc;
        _tmpImgSrc = _cursor.getString(_cursorIndexOfImgSrc);
        _result.setImgSrc(_tmpImgSrc);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
