package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.feeds.parser.FeedParseException;
import com.feeds.parser.FeedParser;
import com.feeds.parser.handler.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{
	/**
	 * Static so that onDestroy can stop whichever parser is running; it is cleared again once
	 * parsing ends.
	 */
	private static FeedParser<RssEntry> parser = null;
	/**
	 * Counts feeds being processed; the FEED_PROCESSED broadcast is sent only when it returns to
	 * zero.
	 */
	private static int serviceCount = 0;
	private long channelId = -1;
	private String url = "";
	private Handler handler = null;
	private RssEntry itemSaver = null;
	private ParserChain parserChain = new ParserChain();

	public RssService()
	{
		super("RssService");
	}
	// Post a message / error to the thread that created the handler
	private void postStatus(String sMessage)
	{
		if (handler != null)
			handler.post(new ToastMessageTask(this, sMessage));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Create the handler that we'll use to display messages / errors
		handler = new Handler();
	}

	@Override
	public void onDestroy()
	{
		// If parser is running then stop it!
		if (parser != null)
		{
			parser.stop();
			parser = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();

		// Reset so that an intent without extras leaves no URL from the previous intent.
		url = "";

		if (bundle != null)
		{
			channelId = bundle.getLong("CHANNEL_ID");
			url = bundle.getString("URL");

			boolean bEnclosureSupport = bundle.getBoolean("MEDIA_SUPPORT");
			boolean bFlickrActivity = bundle.getBoolean("FLICKR_ACTIVITY", false);
			boolean bYouTubeActivity = bundle.getBoolean("YOU_TUBE_FEED", false);
			// No enclosure support for YouTube feeds
			if (bYouTubeActivity)
				bEnclosureSupport = false;

			// Broadcast an intent to say that we've started a feed
			Intent it = new Intent();
			it.setAction("com.mivorio.dev128364.app179977.intent.action.FEED_STARTING");
			it.addCategory(Intent.CATEGORY_DEFAULT);
			it.putExtra("URL", url);
			it.putExtra("STARTING", true);

			sendBroadcast(it);

			// Paired with the decrement after both fetch branches.
			serviceCount++;

			// Retrieve current time before processing feed
			// we use this time afterwards to determine what items have not been refreshed for this feed
			String strDateBeforeRefresh = DateParser.getCurrentDate();
			// Set once the whole feed has been read; only then are items missing from it removed
			boolean bFeedRead = false;

			// update the stuff in shared preferences
			String sChannelId = String.valueOf(channelId);

			// Stores the refresh start time, keyed by channel id, before the download begins.
			SharedPreferences sp = getSharedPreferences("com.mivorio.dev128364.app179977.RssRefreshDates", Context.MODE_PRIVATE);

			if (sp != null)
			{
				SharedPreferences.Editor spe;
				spe = sp.edit();

				if (spe != null)
				{

					spe.putString(sChannelId, strDateBeforeRefresh);

					spe.commit();
				}
			}

			if (bFlickrActivity)
			{
				ContentResolver cr = getContentResolver();

				// Flickr feeds always keep enclosures and are never treated as Pinterest.
				itemSaver = new RssEntry(cr, channelId, true, false);

				// Initialise the HTTP Client with default settings
				System.setProperty("httpclient.useragent", "com.mivorio.dev128364.app179977");
				HttpClient client = new DefaultHttpClient();

				HttpParams params = client.getParams();

				try
				{
					// Connect to the URL
					HttpGet httpget = new HttpGet(url);
					// Read timeout of 10000 ms, which is 10 s; no connect timeout is set here.
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
					HttpClientParams.setRedirecting(params, true);

					HttpResponse response = client.execute(httpget);

					InputStream in = response.getEntity().getContent();

					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// Only unzips when the server declares gzip; other encodings are passed to the
					// parser unchanged.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
						in = new GZIPInputStream(in);

					PushbackInputStream pis = null;

					try
					{
						// Initialise the parser and parse the response
						pis = new PushbackInputStream(in, 1024);

						ArrayList<ElementHandler> parserList = new ArrayList<ElementHandler>();
						// Flickr feeds are always parsed as RSS, with no sniffing of the feed
						// format.
						parserChain.addHandlers(parserList, new RssParser(true), true, false, false);

						ElementHandler[] parsers = new ElementHandler[parserList.size()];
						parsers = parserList.toArray(parsers);

						FeedParser<RssEntry> rssParser = new FeedParser<RssEntry>(parsers);

						// Keep track of the parser so that we can stop it
						parser = rssParser;

						rssParser.parse(pis, itemSaver);
						// Only reached if the parse completes; any exception leaves this false, so
						// no items get deleted.
						bFeedRead = true;

					} // end try
					catch (FeedParseException e)
					{
						// Any other exception is swallowed by the next catch, with no message
						// shown.
						postStatus(getString(R.string.error_parsing_xml));
					} // end catch (parse exception)
					catch (Exception e)
					{
						// Ignore stream exception
					} // end catch (parse / IO exception)
					finally
					{
						if (pis != null)
							pis.close();

						in.close();
					} // end finally
				} // end try (connect to stream)
				catch (java.net.UnknownHostException e)
				{
					// Display error that the feed couldn't be downloaded
					postStatus(getString(R.string.unable_to_resolve_host));
				}
				catch (IOException e)
				{
					postStatus(e.getMessage());
				} // end catch (connect exception)
				catch (IllegalArgumentException e)
				{
					postStatus(e.getMessage());
				}
				catch (IllegalStateException e)
				{
					postStatus(getString(R.string.invalid_url_unable_to_process_data));
				}
				// Runs after success and after each caught error.
				client.getConnectionManager().shutdown();
			} // end if flickr activity
			else
			{
				ContentResolver cr = getContentResolver();

				boolean bIsPinterest = false;
				// getString returns null when URL is missing, so this is guarded before calling
				// contains.
				if ((url != null) && (!url.equals("")))
					bIsPinterest = url.contains("www.pinterest.com");

				// Enclosures are still saved for YouTube feeds even though bEnclosureSupport was
				// forced off above.
				itemSaver = new RssEntry(cr, channelId, (bEnclosureSupport || bYouTubeActivity), bIsPinterest);

				// Initialise the HTTP Client with default settings
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev128364.app179977)");
				HttpClient client = new DefaultHttpClient();

				HttpParams params = client.getParams();

				try
				{
					// Connect to the URL
					HttpGet httpget = new HttpGet(url);
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
					// Set our user agent
					params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev128364.app179977)");
					HttpClientParams.setRedirecting(params, true);

					HttpResponse response = client.execute(httpget);

					InputStream in = response.getEntity().getContent();

					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
						in = new GZIPInputStream(in);

					PushbackInputStream pis = null;

					try
					{
						SkipFullyStream sfs = new SkipFullyStream(in);

						// The pushback buffer is the same size as the sniff buffer, so everything
						// read below can be unread.
						pis = new PushbackInputStream(sfs, 1024);
						byte[] buffer = new byte[1024];
						// A single read may return fewer than 1024 bytes, or -1 on an empty
						// stream.
						int nAmountRead = pis.read(buffer);
						// Only this first block is searched, so a root tag beyond it is not
						// detected and falls back to RSS plus Atom.
						String feedStart = new String(buffer);

						boolean bRDF = false;
						boolean bAtom = false;
						boolean bRSS = false;

						bRDF = feedStart.contains("<rdf:RDF");
						bAtom = feedStart.contains("<feed");
						bRSS = feedStart.contains("<rss");

						// Initialise the parser and parse the response
						if (nAmountRead > 0)
							pis.unread(buffer, 0, nAmountRead);

						// If we haven't recognised the feed format we try both RSS and Atom
						if (!bRDF && !bAtom && !bRSS)
						{
							bRSS = true;
							bAtom = true;
						}

						ArrayList<ElementHandler> parserList = new ArrayList<ElementHandler>();
						// The checks are not exclusive; several handler sets are chained if more
						// than one marker appears.
						if (bRDF)
						{
							parserChain.addHandlers(parserList, new RdfParser(), bEnclosureSupport, bYouTubeActivity, true);
							parserChain.addHandlers(parserList, new RdfExtensionParser(), bEnclosureSupport, bYouTubeActivity, true);
						}
						if (bRSS)
						{
							parserChain.addHandlers(parserList, new RssParser(bEnclosureSupport), bEnclosureSupport, bYouTubeActivity, true);
						}
						if (bAtom)
						{
							parserChain.addHandlers(parserList, new AtomParser(), bEnclosureSupport, bYouTubeActivity, true);
						}

						ElementHandler[] parsers = new ElementHandler[parserList.size()];
						parsers = parserList.toArray(parsers);

						FeedParser<RssEntry> rssParser = new FeedParser<RssEntry>(parsers);

						// Keep track of the parser so that we can stop it
						parser = rssParser;

						rssParser.parse(pis, itemSaver);
						bFeedRead = true;

					} // end try
					catch (FeedParseException e)
					{
						postStatus(getString(R.string.error_parsing_xml));
					} // end catch (parse exception)
					catch (Exception e)
					{
						// Ignore stream exception
					} // end catch (parse / IO exception)
					finally
					{
						if (pis != null)
							pis.close();

						in.close();
					} // end finally
				} // end try (connect to stream)
				catch (java.net.UnknownHostException e)
				{
					// Display error that the feed couldn't be downloaded
					postStatus(getString(R.string.unable_to_resolve_host));
				}
				catch (IOException e)
				{
					postStatus(e.getMessage());
				} // end catch (connect exception)
				catch (IllegalArgumentException e)
				{
					postStatus(e.getMessage());
				}
				catch (IllegalStateException e)
				{
					postStatus(getString(R.string.invalid_url_unable_to_process_data));
				}
				client.getConnectionManager().shutdown();
			} // end else it isn't a flickr feed

			serviceCount--;

			// check for deletion of items based upon flag
			// Delete items that weren't updated by this feed, any that have been updated will have last_update later then refresh date
			boolean bRemoveItemsNotInFeed = bundle.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);

			// Skipped unless the whole feed was read, so a failed download never empties the
			// channel.
			if (bRemoveItemsNotInFeed && bFeedRead)
			{
				ContentResolver cr = getContentResolver();

				String[] strSelectionArgs = { String.valueOf(channelId), strDateBeforeRefresh };

				// Items saved during this refresh have last_update at or after the start time and
				// are kept.
				cr.delete(ItemsContract.CONTENT_URI, "channel_id= ? AND last_update < ?", strSelectionArgs);
			}

			// Tell listeners that the feed has been processed
			// Only do so if we aren't processing multiple feeds
			if (serviceCount == 0)
			{
				it = new Intent();
				it.setAction("com.mivorio.dev128364.app179977.intent.action.FEED_PROCESSED");
				it.addCategory(Intent.CATEGORY_DEFAULT);
				it.putExtra("URL", url);
				it.putExtra("STARTING", false);
				sendBroadcast(it);
			} // end if

			// Cleared so that onDestroy does not stop a parser that has already finished.
			if (parser != null)
				parser = null;
		} // end if
	} // end func

} // end class
