/*
 * Stand-in for the outside feed-parser library (package com.feeds.parser, served by no package
 * registry), written from RssService's calls: a namespace-aware SAX pass over the feed that hands
 * every element start and end, with the element's text, to each ElementHandler in turn.
 */
package com.feeds.parser;

import com.feeds.parser.handler.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedParser<T> {

	private final ElementHandler[] handlers;
	private volatile boolean stopped = false;

	public FeedParser(ElementHandler[] handlers) {
		this.handlers = handlers;
	}

	// Parses the feed; returns early once stop() is called. Stream errors pass as RuntimeException.
	public void parse(InputStream in, T item) throws FeedParseException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				// as Android's parser: a DOCTYPE's external DTD is not fetched
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
			}
			factory.newSAXParser().parse(new InputSource(in), new Dispatcher(item));
		} catch (Stopped e) {
			// stop() was called
		} catch (SAXException e) {
			throw new FeedParseException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new FeedParseException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		stopped = true;
	}

	private static final class Stopped extends SAXException {
		private static final long serialVersionUID = 1L;
	}

	private final class Dispatcher extends DefaultHandler {
		private final T item;
		private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

		Dispatcher(T item) {
			this.item = item;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (stopped)
				throw new Stopped();
			texts.push(new StringBuilder());
			for (ElementHandler handler : handlers)
				handler.start(uri, localName, attributes, item);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			for (StringBuilder text : texts)
				text.append(ch, start, length);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (stopped)
				throw new Stopped();
			String text = texts.pop().toString().trim();
			for (ElementHandler handler : handlers)
				handler.end(uri, localName, text, item);
		}
	}
}
