/*
 * Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts), which Robolectric
 * does not have: an in-memory SQLite store of contacts with their e-mail addresses and phone numbers, answering the
 * URIs the app reads (contacts, contacts/#, contacts/#/photo, data/emails, data/phones). Register it with
 * Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY) and fill it with add().
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class DeviceContacts extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, kind TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    /** A contact with its e-mail addresses (type home) and phone numbers (type mobile); returns its id. */
    public long add(String name, List<String> emails, List<String> phones) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", phones.isEmpty() ? 0 : 1);
        long id = db.insert("contacts", null, contact);
        for (String email : emails) {
            insert(id, name, "email", email, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        for (String phone : phones) {
            insert(id, name, "phone", phone, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        return id;
    }

    private void insert(long contactId, String name, String kind, String value, int type) {
        ContentValues row = new ContentValues();
        row.put("contact_id", contactId);
        row.put("display_name", name);
        row.put("kind", kind);
        row.put("data1", value);
        row.put("data2", String.valueOf(type));
        db.insert("data", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table;
        if (path.get(0).equals("data")) {
            table = "(SELECT * FROM data WHERE kind = '" + (path.get(1).equals("emails") ? "email" : "phone") + "')";
        } else if (path.size() == 3) {
            return new MatrixCursor(projection);   // contacts/#/photo: no photos on this device
        } else {
            table = path.size() == 2 ? "(SELECT * FROM contacts WHERE _id = " + Long.parseLong(path.get(1)) + ")" : "contacts";
        }
        // The device's collation for display names is SQLite's own here.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        return db.query(table, projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app only reads contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads contacts");
    }
}
