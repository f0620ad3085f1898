/*
 * Serves one SQLite table through the content resolver. Each call matches the uri, and where()
 * turns items/# into a row filter. The call then runs on the helper's database. Queries register
 * their uri for notifications, and insert, update and delete notify that uri when rows changed, so
 * open cursors can refresh. The helper is created in onCreate, and the table is built when the
 * database is first opened.
 */
package com.mivorio.dev128364.app179977;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

// The items table behind ItemsContract.CONTENT_URI: "items" (all rows) and "items/#" (one row).
public class ItemsProvider extends ContentProvider {

	private static final String TABLE = "items";
	private static final int ITEMS = 1;
	private static final int ITEM = 2;
	/**
	 * Uris matching neither pattern give NO_MATCH, which where() rejects.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(ItemsContract.AUTHORITY, "items", ITEMS);
		matcher.addURI(ItemsContract.AUTHORITY, "items/#", ITEM);
	}

	private Database database;

	@Override
	public boolean onCreate() {
		database = new Database(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every uri other than items/#, including an unmatched one, reports the directory type.
		return matcher.match(uri) == ITEM ? "vnd.android.cursor.item/vnd." + ItemsContract.AUTHORITY
				: "vnd.android.cursor.dir/vnd." + ItemsContract.AUTHORITY;
	}

	// The selection, narrowed to the row for an items/# uri.
	private static String where(Uri uri, String selection) {
		switch (matcher.match(uri)) {
		case ITEMS:
			return selection;
		case ITEM:
			// The id comes from the last path segment and is written into the clause as a number,
			// not bound as an argument.
			String row = ItemsContract._ID + " = " + ContentUris.parseId(uri);
			// For items/7 with selection "channel_id = ?" the result is "_id = 7 AND (channel_id =
			// ?)"; the parentheses keep an OR in the caller's selection inside the row filter.
			return selection == null || selection.length() == 0 ? row : row + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = database.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		// Ties the cursor to the queried uri so notifyChange on that uri reaches it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		// The where() call above only rejects unknown uris; for an items/# uri its id is not used,
		// and SQLite assigns the new _id.
		long id = database.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure; no uri is returned and nobody is notified.
		if (id < 0)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned uri is always built on CONTENT_URI with the new row id, whichever uri was
		// passed in.
		return ContentUris.withAppendedId(ItemsContract.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
		// Observers are notified only when at least one row changed.
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static final class Database extends SQLiteOpenHelper {

		Database(Context context) {
			// The file is items.db at schema version 1.
			super(context, "items.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column except _id and channel_id is TEXT, including the dates.
			db.execSQL("CREATE TABLE " + TABLE + " (" + ItemsContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ItemsContract.CHANNEL_ID + " INTEGER, " + ItemsContract.GUID + " TEXT, "
					+ ItemsContract.TITLE + " TEXT, " + ItemsContract.LINK + " TEXT, "
					+ ItemsContract.DESCRIPTION + " TEXT, " + ItemsContract.CONTENT + " TEXT, "
					+ ItemsContract.ENCODED + " TEXT, " + ItemsContract.PUB_DATE + " TEXT, "
					+ ItemsContract.UPDATED + " TEXT, " + ItemsContract.LAST_UPDATE + " TEXT, "
					+ ItemsContract.MEDIA_LINK + " TEXT, " + ItemsContract.THUMBNAIL + " TEXT, "
					+ ItemsContract.CHANNEL_IMAGE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
