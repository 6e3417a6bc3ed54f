/*
 * Stores and reads VideoGroup rows in one SQLite table through a RoomDatabase. It supports four
 * operations: a batch insert-or-replace, a delete of every row, a read of all rows and a lookup by
 * id. The constructor builds the two write statements once. Each write runs in its own
 * transaction, which commits only after setTransactionSuccessful is reached. Reads take a pooled
 * query, copy each cursor row column by column into a new VideoGroup, and close the cursor and
 * release the query in a finally block. All nineteen columns are bound and read as strings, and a
 * null field maps to SQL NULL in both directions.
 */
package de.belsarex.nlc21cm21.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.belsarex.nlc21cm21.objects.video.VideoGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method first calls assertNotSuspendingTransaction, so none of them may be called
 * from inside a suspending transaction.
 */
public final class VideoGroupDao_Impl implements VideoGroupDao {
  /**
   * Every query and transaction in this class runs against this database; the insertion adapter
   * and the shared delete statement are bound to it as well.
   */
  private final RoomDatabase db;

  /**
   * Holds the compiled INSERT OR REPLACE and the binder for it. Because of REPLACE, a row that
   * clashes with an existing row on a unique or primary key overwrites that row instead of making
   * the insert fail.
   */
  private final EntityInsertionAdapter<VideoGroup> __insertionAdapterOfVideoGroup;

  /**
   * One reusable DELETE statement. Every acquire must be paired with a release, or later calls
   * cannot get the statement back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllVideoGroups;

  /**
   * Only builds the two statements; no SQL runs until a method is called.
   */
  public VideoGroupDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfVideoGroup = new EntityInsertionAdapter<VideoGroup>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes which placeholder bind fills: id is placeholder 1, pid is 2
        // and so on through share at 19. Adding or moving a column means changing this list and
        // the indexes in bind together.
        return "INSERT OR REPLACE INTO `VideoGroup` (`id`,`pid`,`sorting`,`tstamp`,`title`,`language`,`type`,`videoSrc`,`imgSrc`,`imgSize`,`iconSrc`,`text`,`description`,`published`,`_protected`,`groups`,`limit_startpoint`,`alias`,`share`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoGroup value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPid());
        }
        if (value.getSorting() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSorting());
        }
        if (value.getTstamp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTstamp());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLanguage());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getVideoSrc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoSrc());
        }
        if (value.getImgSrc() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImgSrc());
        }
        if (value.getImgSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImgSize());
        }
        if (value.getIconSrc() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIconSrc());
        }
        if (value.getText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getText());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDescription());
        }
        if (value.getPublished() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPublished());
        }
        // The get_protected value goes to the `_protected` column, placeholder 15.
        if (value.get_protected() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.get_protected());
        }
        if (value.getGroups() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getGroups());
        }
        if (value.getLimit_startpoint() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLimit_startpoint());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAlias());
        }
        if (value.getShare() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getShare());
        }
      }
    };
    this.__preparedStmtOfDeleteAllVideoGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed. The lower-case table name still
        // refers to the `VideoGroup` table because SQLite compares table names without regard to
        // case.
        final String _query = "DELETE FROM videogroup";
        return _query;
      }
    };
  }

  @Override
  public void insertVideoGroupList(final ArrayList<VideoGroup> videoGroup) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The adapter binds and executes the insert once for each element, in list order. Two items
      // with the same key leave the later one in the table because of REPLACE.
      __insertionAdapterOfVideoGroup.insert(videoGroup);
      // This is reached only if every insert succeeded; an exception skips it, so the transaction
      // is rolled back instead of committed.
      db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path: it commits if the transaction was marked successful
      // and rolls back otherwise.
      db.endTransaction();
    }
  }

  @Override
  public void deleteAllVideoGroups() {
    db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens, and the finally block returns it even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVideoGroups.acquire();
    db.beginTransaction();
    try {
      // The number of deleted rows that this call returns is not used, so callers cannot tell
      // whether the table was already empty.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Released only after endTransaction, so the statement is never handed back for reuse while
      // its own transaction is still open.
      __preparedStmtOfDeleteAllVideoGroups.release(_stmt);
    }
  }

  @Override
  public List<VideoGroup> getAllVideoGroups() {
    final String _sql = "SELECT * FROM VideoGroup";
    // The 0 means no arguments, because the SQL has no placeholders. The query object comes from a
    // pool and goes back to it via release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, instead of once per row. Any
      // missing column throws here, before any item is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfSorting = CursorUtil.getColumnIndexOrThrow(_cursor, "sorting");
      final int _cursorIndexOfTstamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tstamp");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVideoSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSrc");
      final int _cursorIndexOfImgSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSrc");
      final int _cursorIndexOfImgSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSize");
      final int _cursorIndexOfIconSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "iconSrc");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "published");
      final int _cursorIndexOfProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "_protected");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfLimitStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_startpoint");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      // The row count is used only to presize the list.
      final List<VideoGroup> _result = new ArrayList<VideoGroup>(_cursor.getCount());
      // Each row becomes a fresh VideoGroup. A NULL column reads back as a null string through
      // getString, so null fields survive a write and read round trip.
      while (_cursor.moveToNext()) {
        final VideoGroup _item;
        _item = new VideoGroup();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPid;
        _tmpPid = _cursor.getString(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpSorting;
        _tmpSorting = _cursor.getString(_cursorIndexOfSorting);
        _item.setSorting(_tmpSorting);
        final String _tmpTstamp;
        _tmpTstamp = _cursor.getString(_cursorIndexOfTstamp);
        _item.setTstamp(_tmpTstamp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpVideoSrc;
        _tmpVideoSrc = _cursor.getString(_cursorIndexOfVideoSrc);
        _item.setVideoSrc(_tmpVideoSrc);
        final String _tmpImgSrc;
        _tmpImgSrc = _cursor.getString(_cursorIndexOfImgSrc);
        _item.setImgSrc(_tmpImgSrc);
        final String _tmpImgSize;
        _tmpImgSize = _cursor.getString(_cursorIndexOfImgSize);
        _item.setImgSize(_tmpImgSize);
        final String _tmpIconSrc;
        _tmpIconSrc = _cursor.getString(_cursorIndexOfIconSrc);
        _item.setIconSrc(_tmpIconSrc);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _item.setText(_tmpText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpPublished;
        _tmpPublished = _cursor.getString(_cursorIndexOfPublished);
        _item.setPublished(_tmpPublished);
        final String _tmp_protected;
        _tmp_protected = _cursor.getString(_cursorIndexOfProtected);
        _item.set_protected(_tmp_protected);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        _item.setGroups(_tmpGroups);
        final String _tmpLimit_startpoint;
        _tmpLimit_startpoint = _cursor.getString(_cursorIndexOfLimitStartpoint);
        _item.setLimit_startpoint(_tmpLimit_startpoint);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        _item.setAlias(_tmpAlias);
        final String _tmpShare;
        _tmpShare = _cursor.getString(_cursorIndexOfShare);
        _item.setShare(_tmpShare);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanups sit in finally, so an exception while mapping rows still closes the cursor
      // and returns the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoGroup getVideoGroupById(final String id) {
    final String _sql = "SELECT * FROM videogroup WHERE id LIKE ?";
    // The 1 is the number of placeholders, which is the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfSorting = CursorUtil.getColumnIndexOrThrow(_cursor, "sorting");
      final int _cursorIndexOfTstamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tstamp");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVideoSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSrc");
      final int _cursorIndexOfImgSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSrc");
      final int _cursorIndexOfImgSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imgSize");
      final int _cursorIndexOfIconSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "iconSrc");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "published");
      final int _cursorIndexOfProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "_protected");
      final int _cursorIndexOfGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "groups");
      final int _cursorIndexOfLimitStartpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_startpoint");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfShare = CursorUtil.getColumnIndexOrThrow(_cursor, "share");
      final VideoGroup _result;
      // Only the first matching row is read. With a wildcard argument several rows can match, and
      // which one comes first is not fixed because there is no ORDER BY.
      if (_cursor.moveToFirst()) {
        _result = new VideoGroup();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpPid;
        _tmpPid = _cursor.getString(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final String _tmpSorting;
        _tmpSorting = _cursor.getString(_cursorIndexOfSorting);
        _result.setSorting(_tmpSorting);
        final String _tmpTstamp;
        _tmpTstamp = _cursor.getString(_cursorIndexOfTstamp);
        _result.setTstamp(_tmpTstamp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpVideoSrc;
        _tmpVideoSrc = _cursor.getString(_cursorIndexOfVideoSrc);
        _result.setVideoSrc(_tmpVideoSrc);
        final String _tmpImgSrc;
        _tmpImgSrc = _cursor.getString(_cursorIndexOfImgSrc);
        _result.setImgSrc(_tmpImgSrc);
        final String _tmpImgSize;
        _tmpImgSize = _cursor.getString(_cursorIndexOfImgSize);
        _result.setImgSize(_tmpImgSize);
        final String _tmpIconSrc;
        _tmpIconSrc = _cursor.getString(_cursorIndexOfIconSrc);
        _result.setIconSrc(_tmpIconSrc);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        _result.setText(_tmpText);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpPublished;
        _tmpPublished = _cursor.getString(_cursorIndexOfPublished);
        _result.setPublished(_tmpPublished);
        final String _tmp_protected;
        _tmp_protected = _cursor.getString(_cursorIndexOfProtected);
        _result.set_protected(_tmp_protected);
        final String _tmpGroups;
        _tmpGroups = _cursor.getString(_cursorIndexOfGroups);
        _result.setGroups(_tmpGroups);
        final String _tmpLimit_startpoint;
        _tmpLimit_startpoint = _cursor.getString(_cursorIndexOfLimitStartpoint);
        _result.setLimit_startpoint(_tmpLimit_startpoint);
        final String _tmpAlias;
        _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        _result.setAlias(_tmpAlias);
        final String _tmpShare;
        _tmpShare = _cursor.getString(_cursorIndexOfShare);
        _result.setShare(_tmpShare);
      } else {
        // Returns null when nothing matched, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
