/*
 * Stand-in for the phone's call-log and contacts providers (authorities "call_log" and
 * "com.android.contacts"), which Robolectric lacks. The tests and the start register it; on a
 * phone the system's own providers serve these URIs. Backed by an in-memory SQLite database with
 * only the columns the app uses: queries, inserts (raw contacts and their data rows too) and
 * deletes, each change notified as the system providers do.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

public class PhoneProviders extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the stand-in under both authorities for the running app. */
    public static void install() {
        Robolectric.buildContentProvider(PhoneProviders.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(PhoneProviders.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, new INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB, photo_id INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        return true;
    }

    /** calls for call_log/calls; raw_contacts; data for contacts/data, only phone rows for data/phones. */
    private String table(Uri uri) {
        return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls"
                : uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
    }

    /**
     * A new raw contact is a new contact (an id no contact has); its data rows (raw_contact_id)
     * join that contact and carry the name of its StructuredName row, as the system aggregates.
     */
    private void aggregate(String table, ContentValues values) {
        if ("raw_contacts".equals(table)) {
            values.put("_id", DatabaseUtils.longForQuery(db,
                    "SELECT MAX(IFNULL((SELECT MAX(contact_id) FROM data), 0), IFNULL((SELECT MAX(_id) FROM raw_contacts), 0)) + 1", null));
        } else if (values.containsKey(ContactsContract.Data.RAW_CONTACT_ID)) {
            String id = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
            values.remove(ContactsContract.Data.RAW_CONTACT_ID);
            values.put(ContactsContract.Data.CONTACT_ID, id);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                ContentValues name = new ContentValues();
                name.put(Phone.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
                db.update("data", name, "contact_id = ?", new String[] { id });
                values.put(Phone.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
            } else {
                values.put(Phone.DISPLAY_NAME, DatabaseUtils.stringForQuery(db,
                        "SELECT IFNULL(MAX(display_name), '') FROM data WHERE contact_id = ?", new String[] { id }));
            }
        }
    }

    private static boolean phones(Uri uri) {
        return uri.getPath().startsWith("/data/phones");
    }

    private static String where(Uri uri, String selection) {
        if (!phones(uri)) {
            return selection;
        }
        return selection == null ? "mimetype = ?" : "mimetype = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        if (!phones(uri)) {
            return args;
        }
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = Phone.CONTENT_ITEM_TYPE;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        aggregate(table(uri), values);
        long id = db.insert(table(uri), null, values);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), where(uri, selection), args(uri, args));
        changed(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n = db.update(table(uri), values, where(uri, selection), args(uri, args));
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the system providers, which report a MIME type for their rows and
        // directories.
        return null;
    }

    /**
     * The system notifies the whole authority, which reaches every observer below it; Robolectric's
     * resolver only reaches observers of the same URI or above, so the contacts change is told on
     * the vCard URI that the app watches.
     */
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(
                "calls".equals(table(uri)) ? CallLog.Calls.CONTENT_URI : ContactsContract.Contacts.CONTENT_VCARD_URI, null);
    }
}
