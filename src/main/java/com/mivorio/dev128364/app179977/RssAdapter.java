/*
 * Binds each cursor row to the given row layout, writing only into the views the layout has.
 * Descriptions are reduced to plain text with Jsoup and dates are shown relative to now.
 * Thumbnails come from a process-wide cache or are fetched by a ThumbnailTask that fills the cache
 * and sets the image if the row still wants it. column and formatDate are static and are also used
 * by RSSClassicContentActivity.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.jsoup.Jsoup;

// The rows of a feed list: title, relative date, the description's text and the thumbnail.
public class RssAdapter extends CursorAdapter {

	/**
	 * Shared by all adapters; sizeOf is not overridden, so the cache counts entries and holds 32
	 * bitmaps whatever their size.
	 */
	private static final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(32);

	private final int rowLayoutId;
	private final boolean showThumbnails;

	public RssAdapter(Context context, Cursor cursor, int rowLayoutId, boolean showThumbnails) {
		// Flags 0: no automatic requery and no content observer, so the cursor changes only when
		// the owner swaps it.
		super(context, cursor, 0);
		this.rowLayoutId = rowLayoutId;
		this.showThumbnails = showThumbnails;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setText(view, R.id.title, column(cursor, ItemsContract.TITLE));
		setText(view, R.id.date, formatDate(column(cursor, ItemsContract.PUB_DATE)));
		TextView description = (TextView) view.findViewById(R.id.description);
		if (description != null)
			description.setText(Jsoup.parse(column(cursor, ItemsContract.DESCRIPTION)).text());
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		if (thumbnail != null) {
			String url = column(cursor, ItemsContract.THUMBNAIL);
			// Hidden when thumbnails are off or the row has no URL.
			boolean show = showThumbnails && url.length() > 0;
			thumbnail.setVisibility(show ? View.VISIBLE : View.GONE);
			// The URL tag lets a late download tell whether this recycled view still shows the
			// same item.
			thumbnail.setTag(url);
			// Sets the cached bitmap, or null on a miss, which clears any image left from the
			// view's previous item.
			thumbnail.setImageBitmap(thumbnails.get(url));
			// Only a shown, uncached thumbnail starts a download.
			if (show && thumbnails.get(url) == null)
				new ThumbnailTask(thumbnail, url).execute();
		}
	}

	static String column(Cursor cursor, String name) {
		// A missing column throws IllegalArgumentException; a null value is returned as "".
		String value = cursor.getString(cursor.getColumnIndexOrThrow(name));
		return value == null ? "" : value;
	}

	// A stored date shown relative to now, as PlaylistAdapter does; the raw text if it does not parse.
	static String formatDate(String stored) {
		// When DateParser returns null, the stored text is shown unchanged.
		Date date = DateParser.parse(stored);
		if (date == null)
			return stored;
		// Relative to now at minute resolution in abbreviated form, such as "5 min. ago".
		return DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}

	private static void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		if (view != null)
			view.setText(text);
	}

	// Loads a thumbnail off the UI thread; sets it if the row still shows the same item.
	private static final class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView view;
		private final String url;

		ThumbnailTask(ImageView view, String url) {
			this.view = view;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// Any exception, and any data BitmapFactory cannot decode, gives null.
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Failures are not cached, so a later bind of the same row tries again.
			if (bitmap == null)
				return;
			// Cached even when the view has moved on, so a later bind finds it.
			thumbnails.put(url, bitmap);
			// The image is set only if the view's tag still holds this URL.
			if (url.equals(view.getTag()))
				view.setImageBitmap(bitmap);
		}
	}
}
