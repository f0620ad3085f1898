/*
 * Builds up one feed item while a parser hands it element values by name, then writes it to the
 * items content provider. setElement stores or appends each value and resolves relative links
 * against a base URL built from feed-level and item-level xml:base values. save fills a missing
 * thumbnail from the first img in the HTML fields, then updates or inserts the row. reset clears
 * the per-item fields but keeps the feed base URL, the channel image and the fetch time.
 */
package com.mivorio.dev128364.app179977;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class RssEntry {

	ContentResolver resolver;
	long feedId;

	boolean mediaFeed;
	boolean pinterestFeed;
	String guid;
	String title;
	String link;
	String description;
	String content;
	String pubDate;
	/**
	 * Taken once at construction; it is also the default pubDate, which save checks by identity.
	 */
	String fetchedDate;
	String updatedDate;
	String mediaLink;
	String thumbnail;
	String encoded;
	private String entryBaseUrl;
	private String feedBaseUrl;
	String channelImage;

	/**
	 * reset sets this to true, and save returns without writing anything while it is false.
	 */
	boolean valid;
	/**
	 * Set by either a pubdate or an updated element.
	 */
	boolean hasDate;

	RssEntry(ContentResolver resolver, long feedId, boolean mediaFeed,
			boolean pinterestFeed) {
		super();

		this.mediaFeed = mediaFeed;
		this.resolver = resolver;
		this.feedId = feedId;
		this.pinterestFeed = pinterestFeed;

		fetchedDate = DateParser.getCurrentDate();

		// Only the constructor sets feedBaseUrl and channelImage; reset leaves them alone, so they
		// carry over from item to item.
		reset();

		feedBaseUrl = "";
		channelImage = "";
	}

	public final void reset() {
		title = "";
		guid = "";
		link = "";
		mediaLink = "";
		thumbnail = "";
		description = "";
		content = "";
		pubDate = fetchedDate;
		updatedDate = "";
		encoded = "";
		entryBaseUrl = "";
		valid = true;
		hasDate = false;
	}

	public final void setElement(String element, String value) {

		// Element names are compared with ==, so callers must pass the same interned constants,
		// such as literals; an equal but separately built string matches no branch and is ignored.
		if (element == "title") {
			this.title = value;
		} else if (element == "guid") {
			this.guid = value;
		} else if (element == "link") {
			if (value.startsWith("/"))
				value = value.substring(1);
			if (value != null) {
				if (!"".equals(this.entryBaseUrl)
						&& value.indexOf("://") == -1) {
					this.link = this.entryBaseUrl + "/" + value;
				} else {
					this.link = value;
				}
			}
			// NUL characters are removed and surrounding whitespace is trimmed; media links below
			// get the NUL removal but no trim.
			this.link = this.link.replaceAll("\0", "");
			this.link = this.link.trim();
		} else if (element == "media_link") {
			if (value.startsWith("/"))
				value = value.substring(1);
			if (value != null) {
				if (!"".equals(this.entryBaseUrl)
						&& value.indexOf("://") == -1) {
					this.mediaLink = this.entryBaseUrl + "/" + value;
				} else {
					this.mediaLink = value;
				}
			}
			this.mediaLink = this.mediaLink.replaceAll("\0", "");
		} else if (element == "description") {
			// Repeated description or content elements are joined with one space, so "a" then "b"
			// gives "a b".
			if (!this.description.equals("")) {
				this.description += " ";
			}
			this.description += value;
		} else if (element == "content") {
			if (!this.content.equals("")) {
				this.content += " ";
			}
			this.content += value;
		} else if (element == "pubdate") {
			// Both date elements set hasDate, and their values pass through DateParser.parseDate.
			hasDate = true;
			pubDate = DateParser
					.parseDate(value);
		} else if (element == "updated") {
			hasDate = true;
			updatedDate = DateParser
					.parseDate(value);
		} else if (element == "thumb") {
			this.thumbnail = value;
		} else if (element == "encoded") {
			this.encoded = value;
		} else if (element == "xmlbase") {
			if (value.startsWith("/"))
				value = value.substring(1);
			if (value.endsWith("/"))
				value = value.substring(0, value.length() - 1);
			if (this.entryBaseUrl.equals("")) {
				if (!this.feedBaseUrl.equals("")) {
					this.entryBaseUrl = this.feedBaseUrl + "/" + value;
				} else {
					this.entryBaseUrl = value;
				}
			} else {
				this.entryBaseUrl = this.entryBaseUrl + "/" + value;
			}
		} else if (element == "feed_xmlbase") {
			int lastSlashIndex = value.lastIndexOf("/");
			if (lastSlashIndex != -1 && !value.startsWith("//", lastSlashIndex - 1)) {
				if (value.indexOf(".", lastSlashIndex) != -1) {
					value = value.substring(0, lastSlashIndex);
				}
			}
			if (value.endsWith("/"))
				value = value.substring(0, value.length() - 1);
			this.feedBaseUrl = value;
		} else if (element == "channel_image") {
			this.channelImage = value;
		}
	}

	/**
	 * Searches only when no thumbnail is set yet, taking the src of the first img element. It
	 * returns true if that leaves a non-empty thumbnail, and false without parsing when one
	 * already exists.
	 */
	final boolean extractThumbnail(String htmlContent) {
		boolean thumbFound = false;
		if (thumbnail == null || "".equals(thumbnail)) {
			Document doc = Jsoup.parse(htmlContent);
			if (doc == null) {
				doc = Jsoup.parseBodyFragment(htmlContent);
			}
			if (doc != null) {
				Element img = doc.select("img").first();
				if (img != null) {
					this.thumbnail = img.attr("src");
				}
			}
			if (this.thumbnail != null && !"".equals(this.thumbnail)) {
				thumbFound = true;
			}
		}
		return thumbFound;
	}

	// Stores the item the parsers filled: updates the row of this channel with the same guid
	// (or link, when the feed gives no guid, or title, when it gives neither), else inserts it.
	final void save() {
		if (!valid)
			return;
		// Tries description, then content, then encoded, and stops at the first that yields an
		// image.
		if ("".equals(thumbnail) && !extractThumbnail(description) && !extractThumbnail(content))
			extractThumbnail(encoded);
		ContentValues values = new ContentValues();
		values.put(ItemsContract.CHANNEL_ID, feedId);
		values.put(ItemsContract.GUID, guid);
		values.put(ItemsContract.TITLE, title);
		values.put(ItemsContract.LINK, link);
		values.put(ItemsContract.DESCRIPTION, description);
		values.put(ItemsContract.CONTENT, content);
		values.put(ItemsContract.ENCODED, encoded);
		// an entry with only an update date (Atom) is dated by it
		values.put(ItemsContract.PUB_DATE, pubDate == fetchedDate && !"".equals(updatedDate) ? updatedDate : pubDate);
		values.put(ItemsContract.UPDATED, updatedDate);
		values.put(ItemsContract.LAST_UPDATE, fetchedDate);
		values.put(ItemsContract.MEDIA_LINK, mediaLink);
		values.put(ItemsContract.THUMBNAIL, thumbnail);
		values.put(ItemsContract.CHANNEL_IMAGE, channelImage);
		String key = !"".equals(guid) ? ItemsContract.GUID : !"".equals(link) ? ItemsContract.LINK : ItemsContract.TITLE;
		String[] args = { String.valueOf(feedId), values.getAsString(key) };
		// update returns the number of rows changed, and zero means no stored item matched, so a
		// new row is inserted; rows sharing the key are all updated.
		if (resolver.update(ItemsContract.CONTENT_URI, values, ItemsContract.CHANNEL_ID + " = ? AND " + key + " = ?", args) == 0)
			resolver.insert(ItemsContract.CONTENT_URI, values);
	}
}
