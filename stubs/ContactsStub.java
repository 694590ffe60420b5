/*
 * Stand-in for the phone's contacts: a ContentProvider for the authority com.android.contacts, on SQLite,
 * holding the session's contact, phone and email lines and answering the app's queries with the app's own
 * projection and selection.
 */
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

public class ContactsStub extends ContentProvider {
	private static final int CONTACTS = 0, CONTACT = 1, CONTACT_DATA = 2, DATA = 3, PHONES = 4, EMAILS = 5, DATA_ROW = 6;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		// Here the lookup key is ignored and the trailing id alone selects the contact, whereas
		// the platform's contacts provider resolves the lookup key.
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#/data", CONTACT_DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		URIS.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER"
				+ " DEFAULT 0, in_visible_group INTEGER DEFAULT 1, starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 INTEGER, data3 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "data", where = null, value = uri.getLastPathSegment();
		switch (URIS.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case CONTACT:
			table = "contacts";
			where = "_id = ?";
			break;
		case CONTACT_DATA:
			where = "contact_id = ?";
			value = uri.getPathSegments().get(1);
			break;
		case DATA:
			break;
		case PHONES:
			where = "mimetype = ?";
			value = Phone.CONTENT_ITEM_TYPE;
			break;
		case EMAILS:
			where = "mimetype = ?";
			value = Email.CONTENT_ITEM_TYPE;
			break;
		case DATA_ROW:
			where = "_id = ?";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (where != null) {
			selection = DatabaseUtils.concatenateWhere(selection, where);
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { value });
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** Fills the contacts: Contacts.CONTENT_URI takes a contact, Data.CONTENT_URI one of its numbers or emails. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(URIS.match(uri) == CONTACTS ? "contacts" : "data", null, values);
		if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?",
					new Object[] { values.getAsLong(Data.CONTACT_ID) });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas the platform's contacts provider reports a MIME type
		// for its URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
