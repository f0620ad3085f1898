package com.mivorio.dev128364.app179977;

import com.feeds.parser.handler.ElementHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;

// Builds the handler list for one feed: the format's parser plus the modules it needs, each once.
final class ParserChain {

	// mediaSupport: media enclosures; youTube: the YouTube media group; extensions: content:encoded, dc:date.
	void addHandlers(ArrayList<ElementHandler> list, ElementHandler formatParser, boolean mediaSupport,
			boolean youTube, boolean extensions) {
		// The format parser always comes first in the list.
		add(list, formatParser);
		if (mediaSupport || youTube)
			add(list, new MediaParser(mediaSupport, youTube));
		if (extensions)
			add(list, new RdfExtensionParser());
	}

	/**
	 * Keeps at most one handler per class. A later handler of the same class is dropped even if
	 * its flags differ, so the first one's flags win.
	 */
	private static void add(ArrayList<ElementHandler> list, ElementHandler handler) {
		for (ElementHandler present : list) {
			if (present.getClass() == handler.getClass())
				return;
		}
		list.add(handler);
	}

	// Media RSS (media:thumbnail, media:content, and media:description in YouTube's media:group).
	static final class MediaParser implements ElementHandler<RssEntry> {

		private static final String MEDIA = "http://search.yahoo.com/mrss/";
		private final boolean mediaSupport;
		private final boolean youTube;

		MediaParser(boolean mediaSupport, boolean youTube) {
			this.mediaSupport = mediaSupport;
			this.youTube = youTube;
		}

		@Override
		public void start(String uri, String localName, Attributes attributes, RssEntry entry) {
			// Only elements in the Media RSS namespace that carry a url attribute count.
			if (!MEDIA.equals(uri) || attributes.getValue("url") == null)
				return;
			// The first thumbnail wins: later ones are ignored once entry.thumbnail is no longer
			// empty.
			if ("thumbnail".equals(localName) && "".equals(entry.thumbnail))
				entry.setElement("thumb", attributes.getValue("url"));
			else if (mediaSupport && "content".equals(localName))
				entry.setElement("media_link", attributes.getValue("url"));
		}

		@Override
		public void end(String uri, String localName, String text, RssEntry entry) {
			// The media description replaces the item description only when youTube is set.
			if (youTube && MEDIA.equals(uri) && "description".equals(localName))
				entry.setElement("description", text);
		}
	}
}
