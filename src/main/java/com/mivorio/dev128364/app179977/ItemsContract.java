/*
 * Holds the content uri and the column names shared by ItemsProvider and its clients; the names
 * match the table ItemsProvider creates, and the class cannot be instantiated.
 */
package com.mivorio.dev128364.app179977;

import android.net.Uri;

// The feed items stored by RssService (one table; all dates in DateParser's sortable UTC text).
public final class ItemsContract {

	public static final String AUTHORITY = "com.mivorio.dev128364.app179977.items";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

	/**
	 * This is the autoincrement primary key; an items/# uri selects a row by it.
	 */
	public static final String _ID = "_id";
	public static final String CHANNEL_ID = "channel_id";
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final String DESCRIPTION = "description";
	public static final String CONTENT = "content";
	public static final String ENCODED = "encoded";
	public static final String PUB_DATE = "pub_date";
	public static final String UPDATED = "updated";
	public static final String LAST_UPDATE = "last_update";
	public static final String MEDIA_LINK = "media_link";
	public static final String THUMBNAIL = "thumbnail";
	public static final String CHANNEL_IMAGE = "channel_image";

	private ItemsContract() {
	}
}
