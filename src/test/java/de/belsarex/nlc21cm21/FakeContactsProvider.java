/*
 * Stands in for the system contacts provider in the Robolectric tests. onCreate fills an in-memory
 * table of data rows. query serves either two fixed group rows or the data rows that match the
 * selection, projected onto the requested columns. Each cursor handed out is also recorded in the
 * static list, which onCreate empties.
 */
package de.belsarex.nlc21cm21;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's contacts for the tests: four people (one with a first name only) and two groups,
 * one of them empty. Data rows are picked by each "column = ?" of the selection (the visible group
 * taken as met); rows come in the order given here, which is the order of the family names. A
 * contact's id differs from its raw contact's.
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * The real contacts authority, so that ContactsContract URIs resolve to this provider once it
     * is registered.
     */
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    /**
     * Each map is one data row, keyed by column name; columns a row lacks read as null.
     */
    private final List<Map<String, Object>> data = new ArrayList<>();
    /** The cursors handed out since the provider was set up. */
    public static final List<Cursor> cursors = new ArrayList<>();

    @Override
    public boolean onCreate() {
        cursors.clear();
        // Dora has no family name, so her name row has a null data3.
        person("4", "Dora", null, null);
        person("1", "Anna", "Adler", "0301234");
        person("2", "Ben", "Bauer", null);
        person("3", "Clara", "Becker", null);
        row("1", Email.CONTENT_ITEM_TYPE, "data1", "anna@example.org");
        // Anna is the only member of group 10; group 11 has no member, which makes it the empty
        // group.
        row("1", GroupMembership.CONTENT_ITEM_TYPE, "data1", "10");
        return true;
    }

    private void person(String id, String first, String last, String phone) {
        Map<String, Object> name = row(id, StructuredName.CONTENT_ITEM_TYPE, "data2", first);
        name.put("data3", last);
        // Anna's name row, for example, gets _id "101".
        name.put("_id", "10" + id);
        if (phone != null) {
            row(id, Phone.CONTENT_ITEM_TYPE, "data1", phone);
        }
    }

    private Map<String, Object> row(String rawContactId, String mimeType, String column, Object value) {
        Map<String, Object> row = new HashMap<>();
        row.put("raw_contact_id", rawContactId);
        // For raw contact "1" this gives contact_id "91", while raw_contact_id stays "1".
        row.put("contact_id", "9" + rawContactId);
        row.put("mimetype", mimeType);
        row.put(column, value);
        data.add(row);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursors.add(cursor);
        // Group rows are added by position, so a group query must ask for exactly two columns, id
        // then title. A MatrixCursor rejects a row of another length.
        if (uri.getPath().startsWith("/groups")) {
            cursor.addRow(new Object[]{"10", "Familie"});
            cursor.addRow(new Object[]{"11", "Leer"});
            return cursor;
        }
        // For "raw_contact_id = ? AND mimetype = ?" this yields ["raw_contact_id", "mimetype"],
        // each matched to the selection argument at the same index, so a data query needs a
        // selection.
        String[] columns = selection.split(" = \\?( AND )?");
        for (Map<String, Object> row : data) {
            boolean match = true;
            for (int i = 0; i < columns.length; i++) {
                // Values are compared as strings, so an argument matches only a row holding the
                // same text.
                match &= columns[i].equals(ContactsContract.Data.IN_VISIBLE_GROUP) || selectionArgs[i].equals(row.get(columns[i]));
            }
            if (match) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Requested columns that the row lacks come back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only queries are served; the other operations do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
