/*
 * Implements ReportDao over the Report table. Inserts bind the ten fields in column order and run
 * the whole array in one transaction with INSERT OR REPLACE. Deleting all rows reuses a shared
 * prepared statement. getReportTypes reads distinct type values, and both lookups go through one
 * helper that binds a single argument, runs SELECT *, and maps each row to a new Report by column
 * name. Cursors and pooled statements are released in finally blocks.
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

import de.belsarex.nlc21cm21.objects.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for Report rows, in the form of the other *_Impl classes. Every column is text, and
 * a null field is bound as SQL NULL.
 */
public final class ReportDao_Impl implements ReportDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertReportList call.
   */
  private final EntityInsertionAdapter<Report> __insertionAdapterOfReport;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllReports;

  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // A report whose id is already stored replaces the whole existing row, since id is the
        // primary key.
        return "INSERT OR REPLACE INTO `Report` (`id`,`boostid`,`type`,`sbtype`,`title`,`description`,`preview`,`compositSrc`,`videoSrc`,`shareLink`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        // The order must match the column list in the query: index i binds parameter i+1, because
        // statement parameters start at 1. For example, title at values[4] fills the fifth "?".
        String[] values = {value.getId(), value.getBoostid(), value.getType(), value.getSbtype(),
            value.getTitle(), value.getDescription(), value.getPreview(), value.getCompositSrc(),
            value.getVideoSrc(), value.getShareLink()};
        for (int i = 0; i < values.length; i++) {
          // bindString does not accept null, so null fields go through bindNull.
          if (values[i] == null) {
            stmt.bindNull(i + 1);
          } else {
            stmt.bindString(i + 1, values[i]);
          }
        }
      }
    };
    this.__preparedStmtOfDeleteAllReports = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so "report" addresses the `Report` table.
        return "DELETE FROM report";
      }
    };
  }

  @Override
  public void insertReportList(Report[] reports) {
    // The whole array is one transaction, so a failing row rolls back all rows inserted before it.
    // An empty array inserts nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReport.insert(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllReports() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from a shared pool and handed back in the finally block, so later
    // calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllReports.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllReports.release(_stmt);
    }
  }

  @Override
  public List<String> getReportTypes() {
    // DISTINCT treats NULLs as equal, so reports without a type add a single null entry to the
    // list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT type FROM report", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Report> getReportsByType(String type) {
    // A null type is bound as NULL, and "type = NULL" matches no row, so the result is an empty
    // list.
    return query("SELECT * FROM report WHERE type = ?", type);
  }

  /**
   * Returns null when no report has this id.
   */
  @Override
  public Report getReportByID(String id) {
    List<Report> reports = query("SELECT * FROM report WHERE id = ?", id);
    // id is the primary key, so at most one row can match.
    return reports.isEmpty() ? null : reports.get(0);
  }

  /**
   * Runs a one-parameter query that selects all columns and builds a new Report for each row; an
   * empty result gives an empty list.
   */
  private List<Report> query(String sql, String argument) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (argument == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, argument);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBoostid = CursorUtil.getColumnIndexOrThrow(_cursor, "boostid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSbtype = CursorUtil.getColumnIndexOrThrow(_cursor, "sbtype");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfCompositSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "compositSrc");
      final int _cursorIndexOfVideoSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSrc");
      final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Report _item = new Report();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setBoostid(_cursor.getString(_cursorIndexOfBoostid));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setSbtype(_cursor.getString(_cursorIndexOfSbtype));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setPreview(_cursor.getString(_cursorIndexOfPreview));
        _item.setCompositSrc(_cursor.getString(_cursorIndexOfCompositSrc));
        _item.setVideoSrc(_cursor.getString(_cursorIndexOfVideoSrc));
        _item.setShareLink(_cursor.getString(_cursorIndexOfShareLink));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the statement goes back to its
      // pool.
      _cursor.close();
      _statement.release();
    }
  }
}
