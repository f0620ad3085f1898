/*
 * Handles un-namespaced RSS elements using two flags. Inside an item, the start tag resets the
 * shared entry and an enclosure's url becomes media_link when enclosure support is on. End tags
 * then set title, link, guid, description and pubdate, and the item's end tag saves the entry.
 * Outside items, the url inside a channel image is stored as channel_image.
 */
package com.mivorio.dev128364.app179977;

import com.feeds.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

// RSS 0.9x/2.0 (no namespace): fills an RssEntry per <item> and saves it at the item's end.
final class RssParser implements ElementHandler<RssEntry> {

	/**
	 * When false, enclosure elements are ignored.
	 */
	private final boolean enclosureSupport;
	private boolean inItem = false;
	private boolean inImage = false;

	RssParser(boolean enclosureSupport) {
		this.enclosureSupport = enclosureSupport;
	}

	@Override
	public void start(String uri, String localName, Attributes attributes, RssEntry entry) {
		// Namespaced elements are skipped; an empty namespace URI marks plain RSS.
		if (!"".equals(uri))
			return;
		if ("item".equals(localName)) {
			inItem = true;
			entry.reset();
		} else if (inItem && enclosureSupport && "enclosure".equals(localName)) {
			String url = attributes.getValue("url");
			if (url != null)
				entry.setElement("media_link", url);
		} else if (!inItem && "image".equals(localName)) {
			inImage = true;
		}
	}

	@Override
	public void end(String uri, String localName, String text, RssEntry entry) {
		if (!"".equals(uri))
			return;
		// inItem is checked first, so while inside an item no image url is taken.
		if (inItem) {
			if ("item".equals(localName)) {
				inItem = false;
				entry.save();
			} else if ("title".equals(localName)) {
				entry.setElement("title", text);
			} else if ("link".equals(localName)) {
				entry.setElement("link", text);
			} else if ("guid".equals(localName)) {
				entry.setElement("guid", text);
			} else if ("description".equals(localName)) {
				entry.setElement("description", text);
			} else if ("pubDate".equals(localName)) {
				entry.setElement("pubdate", text);
			}
		} else if (inImage) {
			// Only the url child of the image is read; its other children are ignored.
			if ("image".equals(localName))
				inImage = false;
			else if ("url".equals(localName))
				entry.setElement("channel_image", text);
		}
	}
}
