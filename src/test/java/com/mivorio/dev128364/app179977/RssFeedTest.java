/*
 * Tests the feed screens end to end: each test sets the feed text, opens a screen or runs
 * RssService against a loopback HTTP server, and then checks the stored rows, the drawn list rows,
 * toasts and started intents. The server hands every request for /feed the current `feed` string,
 * compressed when `gzip` is set, and hands every other path the launcher icon so image URLs load.
 * `waitForRows` runs the services the screen started and waits until the adapter holds the
 * expected count and the pull-to-refresh list has stopped refreshing. The tests that run the
 * service directly check what it stores, and they scope their queries to channel 7.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

	private Application app;
	private HttpServer server;
	/**
	 * The server's handler threads read these volatile fields while the test thread sets them
	 * between fetches.
	 */
	private volatile String feed = "";
	private volatile boolean gzip = false;
	private volatile CountDownLatch answer; // when set, the feed is answered once it counts down
	/**
	 * Counts only /feed requests, so one refresh should add exactly one hit.
	 */
	private final AtomicInteger hits = new AtomicInteger();

	@Before
	public void serveFeed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		// Port 0 lets the system pick a free port, and `url` reads it back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path that has no more specific context, such as
		// thumbnails, the channel logo and /feed itself.
		server.createContext("/", exchange -> {
			byte[] body = png;
			if (exchange.getRequestURI().getPath().equals("/feed")) {
				hits.incrementAndGet();
				try {
					// Holds the response for up to ten seconds, so a test can act while the
					// request is still open.
					if (answer != null)
						answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and still answers, so the client is never left
					// without a reply.
					Thread.currentThread().interrupt();
				}
				body = feed.getBytes(StandardCharsets.UTF_8);
				if (gzip) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
						out.write(body);
					}
					body = zipped.toByteArray();
					// The declared length below is the compressed length, because `body` was
					// replaced by the zipped bytes.
					exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				}
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String rss(String... items) {
		// The channel image URL is what each stored item gets as CHANNEL_IMAGE, and the content
		// namespace lets items carry content:encoded.
		return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
				+ "<channel><title>Blog</title><link>http://127.0.0.1/</link><image><url>http://127.0.0.1/logo.png</url>"
				+ "<title>Logo</title></image>" + String.join("", items) + "</channel></rss>";
	}

	private static String item(String guid, String title, String date, String description) {
		// The link is built from the guid, and the CDATA keeps HTML in the description as it is.
		return "<item><guid>" + guid + "</guid><title>" + title + "</title><link>http://127.0.0.1/" + guid
				+ "</link><pubDate>" + date + "</pubDate><description><![CDATA[" + description + "]]></description></item>";
	}

	private <T extends Activity> T launch(Class<T> cls, String feedUrl) {
		// The feed address goes in the "URL" extra, and setup() takes the activity through create,
		// start and resume before returning it.
		return Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("URL", feedUrl)).setup().get();
	}

	private static PullToRefreshListView pullList(Activity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
	}

	private static ListView list(Activity activity) {
		return pullList(activity).getRefreshableView();
	}

	private static RssAdapter adapter(Activity activity) {
		return ((RSSActivityBase) activity).getRssAdapter();
	}

	private static void waitForRows(Activity activity, int count) throws Exception {
		Host.runStartedServices();
		// A count of zero is used after failed fetches, where the wait only proves that the
		// refresh ended.
		Host.waitFor(() -> adapter(activity).getCount() == count && !pullList(activity).isRefreshing());
	}

	// The list row at this item position (the list's header row is not counted), as the list draws it.
	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes the adapter build a fresh row, so the test reads exactly what a
		// new row shows.
		return list.getAdapter().getView(position + 1, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Cursor rows are read by position, and the tests use the same position as the list row,
	 * newest first.
	 */
	private static String column(Activity activity, int position, String name) {
		Cursor c = adapter(activity).getCursor();
		c.moveToPosition(position);
		// getColumnIndexOrThrow fails loudly if the column name is missing from the cursor.
		return c.getString(c.getColumnIndexOrThrow(name));
	}

	@Test
	public void rssFeedEndsAsRowsNewestFirst() throws Exception {
		// One date uses the GMT zone and the other uses a numeric offset, so both forms must
		// parse. The img tag in the description should become the thumbnail and be dropped from
		// the shown text.
		feed = rss(item("a", "Older", "Mon, 01 Jan 2024 10:00:00 GMT", "<p>First <img src=\"http://127.0.0.1/a.png\"> part</p>"),
				item("b", "Newer", "Tue, 02 Jan 2024 10:00:00 +0000", "plain"));
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		// The first launch starts a fetch at once, because nothing is stored yet.
		assertTrue(pullList(activity).isRefreshing());
		waitForRows(activity, 2);

		assertEquals("Newer", text(row(activity, 0), R.id.title));
		assertEquals("Older", text(row(activity, 1), R.id.title));
		// Removing the img tag leaves two spaces between the words, and the expected text shows
		// that they collapse to one.
		assertEquals("First part", text(row(activity, 1), R.id.description));
		// Pub dates are stored as "yyyy-MM-dd HH:mm:ss" in UTC.
		assertEquals("2024-01-01 10:00:00", column(activity, 1, ItemsContract.PUB_DATE));
		assertEquals("http://127.0.0.1/a.png", column(activity, 1, ItemsContract.THUMBNAIL));
		assertEquals("http://127.0.0.1/logo.png", column(activity, 1, ItemsContract.CHANNEL_IMAGE));

		// stored and recently refreshed: a new screen shows the rows without fetching
		Robolectric.buildActivity(Rss22851.class, new Intent(app, Rss22851.class).putExtra("URL", url("/feed"))).setup();
		assertNull(shadowOf(app).getNextStartedService());
		// last refreshed long ago: it fetches again
		app.getSharedPreferences(RSSActivityBase.REFRESH_DATES, 0).edit().putString("22851", "2000-01-01 00:00:00").commit();
		Robolectric.buildActivity(Rss22851.class, new Intent(app, Rss22851.class).putExtra("URL", url("/feed"))).setup();
		assertEquals(url("/feed"), shadowOf(app).getNextStartedService().getStringExtra("URL"));
		// the refresh menu item fetches whatever the dates say
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(url("/feed"), shadowOf(app).getNextStartedService().getStringExtra("URL"));
	}

	@Test
	public void itemsWithNeitherGuidNorLinkEndAsRowsOfTheirOwn() throws Exception {
		feed = rss("<item><title>Note one</title><description>1</description></item>",
				"<item><title>Note two</title><description>2</description></item>");
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		waitForRows(activity, 2);
	}

	@Test
	public void atomFeedInAGzipBodyEndsAsRows() throws Exception {
		gzip = true;
		feed = "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title>"
				+ "<entry xml:base=\"http://127.0.0.1/blog/\"><id>urn:1</id><title>Published one</title>"
				+ "<link rel=\"alternate\" href=\"https://127.0.0.1/1\"/>"
				+ "<published>2024-03-01T08:00:00Z</published><updated>2024-03-05T08:00:00Z</updated><summary>S1</summary></entry>"
				+ "<entry><id>urn:2</id><title>Updated only</title><link href=\"http://127.0.0.1/2\"/>"
				+ "<updated>2024-03-02T08:00:00+02:00</updated><content type=\"html\">&lt;b&gt;C2&lt;/b&gt;</content></entry></feed>";
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		waitForRows(activity, 2);

		// Entry one's published time is earlier than entry two's updated time, but its own updated
		// time is later. Entry two still comes first, which shows that published is preferred over
		// updated.
		assertEquals("Updated only", text(row(activity, 0), R.id.title));
		// 08:00 at +02:00 is stored as 06:00 UTC.
		assertEquals("2024-03-02 06:00:00", column(activity, 0, ItemsContract.PUB_DATE));
		assertEquals("http://127.0.0.1/2", column(activity, 0, ItemsContract.LINK));
		// The escaped HTML in the content element is stored unescaped.
		assertEquals("<b>C2</b>", column(activity, 0, ItemsContract.CONTENT));
		assertEquals("Published one", text(row(activity, 1), R.id.title));
		// The Atom summary becomes the row's description.
		assertEquals("S1", text(row(activity, 1), R.id.description));
		assertEquals("urn:1", column(activity, 1, ItemsContract.GUID));
		assertEquals("https://127.0.0.1/1", column(activity, 1, ItemsContract.LINK)); // absolute: its xml:base is not put before it
	}

	@Test
	public void rdfFeedEndsAsRows() throws Exception {
		// The channel-level dc:date is later than every item date. The expected dates show that
		// each item keeps its own dc:date.
		feed = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
				+ " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel rdf:about=\"x\"><title>RDF</title>"
				+ "<dc:date>2030-01-01T00:00:00Z</dc:date></channel>"
				+ "<item rdf:about=\"http://127.0.0.1/r1\"><title>R1</title><link>http://127.0.0.1/r1</link>"
				+ "<description>D1</description><dc:date>2024-02-01T00:00:00Z</dc:date>"
				+ "<content:encoded><![CDATA[<p>E1</p>]]></content:encoded></item>"
				+ "<item rdf:about=\"http://127.0.0.1/r2\"><title>R2</title><link>http://127.0.0.1/r2</link>"
				+ "<description>D2</description><dc:date>2024-02-02T00:00:00Z</dc:date></item></rdf:RDF>";
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		waitForRows(activity, 2);

		assertEquals("R2", text(row(activity, 0), R.id.title));
		assertEquals("R1", text(row(activity, 1), R.id.title));
		assertEquals("2024-02-01 00:00:00", column(activity, 1, ItemsContract.PUB_DATE));
		// RSS 1.0 content:encoded lands in the ENCODED column with its markup intact.
		assertEquals("<p>E1</p>", column(activity, 1, ItemsContract.ENCODED));
	}

	@Test
	public void pullingTheListFetchesTheChangedFeed() throws Exception {
		feed = rss(item("a", "First", "Mon, 01 Jan 2024 10:00:00 GMT", "x"), item("b", "Second", "Tue, 02 Jan 2024 10:00:00 GMT", "y"));
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		waitForRows(activity, 2);

		// Item a is edited, item b is gone and item c is new. After the pull, three rows are
		// expected: b stays and a is updated in place rather than duplicated.
		feed = rss(item("a", "First, edited", "Mon, 01 Jan 2024 10:00:00 GMT", "x"), item("c", "Third", "Wed, 03 Jan 2024 10:00:00 GMT", "z"));
		ListView list = list(activity);
		long t = SystemClock.uptimeMillis();
		// A downward drag of 190 pixels from the top of the list, sent as down, move and up, is
		// what starts the pull refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200, 0));
		assertTrue(pullList(activity).isRefreshing());
		waitForRows(activity, 3);

		// Two hits means the launch and the pull each fetched exactly once.
		assertEquals(2, hits.get());
		assertEquals("Third", text(row(activity, 0), R.id.title));
		assertEquals("Second", text(row(activity, 1), R.id.title));
		assertEquals("First, edited", text(row(activity, 2), R.id.title));
	}

	@Test
	public void aFeedThatMovedIsReadAtItsNewAddress() throws Exception {
		server.createContext("/old", exchange -> {
			exchange.getResponseHeaders().add("Location", url("/feed"));
			// A length of -1 sends no body, so the client has only the Location header to follow.
			exchange.sendResponseHeaders(301, -1);
			exchange.close();
		});
		feed = rss(item("a", "Moved", "Mon, 01 Jan 2024 10:00:00 GMT", ""));
		Rss22851 activity = launch(Rss22851.class, url("/old"));
		waitForRows(activity, 1);
		assertEquals("Moved", text(row(activity, 0), R.id.title));
	}

	@Test
	public void tapOpensTheItemAndLongPressOffersItsLink() throws Exception {
		feed = rss("<item><guid>g</guid><title>Story</title><link>http://127.0.0.1/story</link>"
				+ "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>Short</description>"
				+ "<content:encoded><![CDATA[<p>Full <b>story</b></p>]]></content:encoded></item>");
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		waitForRows(activity, 1);
		ListView list = list(activity);

		// Position 0 is the list header, and clicking it must start nothing.
		list.performItemClick(null, 0, 0); // the header row
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(RSSClassicContentActivity.class.getName(), open.getComponent().getClassName());
		RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
		assertEquals("Story", ((TextView) content.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) content.findViewById(R.id.content_web_view);
		// The content screen loads content:encoded rather than the short description.
		assertEquals("<p>Full <b>story</b></p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The second entry of the long-press menu opens the item's link in a viewer.
		shadowOf(menu).clickOnItem(1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/story", view.getDataString());
	}

	private void runService(boolean removeItemsNotInFeed) throws Exception {
		final AtomicInteger processed = new AtomicInteger();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				processed.incrementAndGet();
			}
		};
		// CATEGORY_DEFAULT is added so that a broadcast carrying that category still matches this
		// filter.
		IntentFilter filter = new IntentFilter(RSSActivityBase.FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(receiver, filter);
		// Channel id 7 is the id that `storedItems` filters on.
		Intent intent = new Intent(app, RssService.class).putExtra("CHANNEL_ID", 7L).putExtra("URL", url("/feed"))
				.putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed);
		// The count taken before the run lets the wait below tell when this run's worker thread
		// has ended, whatever earlier tests left running.
		long workers = workerThreads();
		ServiceController<RssService> service = Robolectric.buildService(RssService.class, intent).create();
		service.startCommand(0, 1);
		Host.waitFor(() -> processed.get() == 1);
		app.unregisterReceiver(receiver);
		// its queue done, the service is destroyed and its worker thread ends
		service.destroy();
		Host.waitFor(() -> workerThreads() == workers);
	}

	private static long workerThreads() {
		// IntentService runs its work on a thread named after the service, and counting live
		// threads with that name shows whether this worker has ended.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getName().equals("IntentService[RssService]")).count();
	}

	private int storedItems() {
		try (Cursor c = app.getContentResolver().query(ItemsContract.CONTENT_URI, null, "channel_id = 7", null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void removeItemsNotInFeedDropsOnlyTheItemsTheFeedNoLongerHas() throws Exception {
		// Item B is an hour newer than A. Both are stored after the first run.
		feed = rss(item("a", "A", "Mon, 01 Jan 2024 10:00:00 GMT", ""), item("b", "B", "Mon, 01 Jan 2024 11:00:00 GMT", ""));
		runService(false);
		assertEquals(2, storedItems());
		final String first = DateParser.getCurrentDate();
		// Waits until DateParser reports a different current date, so the next run does not share
		// the previous run's value.
		Host.waitFor(() -> !DateParser.getCurrentDate().equals(first));

		feed = rss(item("a", "A", "Mon, 01 Jan 2024 10:00:00 GMT", ""));
		runService(false);
		// Without the removal flag, B stays even though the feed no longer lists it.
		assertEquals(2, storedItems());
		// With the flag, only the items missing from this fetch are dropped: B goes and A stays,
		// leaving 1.
		runService(true);
		assertEquals(1, storedItems());
		// a refresh that could not read the feed removes nothing
		final String second = DateParser.getCurrentDate();
		Host.waitFor(() -> !DateParser.getCurrentDate().equals(second));
		// A non-XML body with removal on must not empty the channel. The remaining row is still
		// guid a.
		feed = "Service unavailable";
		runService(true);
		assertEquals(1, storedItems());
		try (Cursor c = app.getContentResolver().query(ItemsContract.CONTENT_URI, null, null, null, null)) {
			c.moveToFirst();
			assertEquals("a", c.getString(c.getColumnIndexOrThrow(ItemsContract.GUID)));
		}
	}

	@Test
	public void aBodyThatIsNotXmlAndAnUnknownHostAreToldAndEndTheRefresh() throws Exception {
		feed = "Service unavailable";
		// The latch keeps the /feed reply pending until the test counts it down.
		answer = new CountDownLatch(1);
		Rss22851 activity = launch(Rss22851.class, url("/feed"));
		Host.runStartedServices();
		System.gc(); // while the answer is on its way: the error is still told
		answer.countDown();
		waitForRows(activity, 0);
		assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());

		// The .invalid top-level domain is reserved and never resolves, so the fetch fails at host
		// lookup.
		activity = launch(Rss22851.class, "http://feeds.invalid/rss");
		waitForRows(activity, 0);
		assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aYouTubeHttpsFeedOnAClosedPortTellsTheConnectionErrorAndEndsTheRefresh() throws Exception {
		int port;
		// Binding to port 0 and closing the socket at once leaves a port that nothing listens on,
		// so the connection is refused.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		Youtube18948 activity = launch(Youtube18948.class, "https://127.0.0.1:" + port + "/feed");
		waitForRows(activity, 0);
		String shown = ShadowToast.getTextOfLatestToast();
		// The toast text must name the host and port and say that the connection was refused, and
		// it is printed if the check fails.
		assertTrue(shown, shown.contains("127.0.0.1:" + port) && shown.contains("refused"));
	}

	@Test
	public void youTubeFeedListsVideosWithThumbnailsAndATapViewsTheVideo() throws Exception {
		StringBuilder entries = new StringBuilder();
		// Builds two YouTube entries. Each thumbnail points at this server, which answers any
		// non-feed path with the icon.
		for (int i = 1; i <= 2; i++) {
			entries.append("<entry><id>yt:video:v").append(i).append("</id><yt:videoId>v").append(i)
					.append("</yt:videoId><title>Video ").append(i)
					.append("</title><link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=v").append(i)
					.append("\"/><published>2024-04-0").append(i).append("T00:00:00+00:00</published><media:group>")
					.append("<media:content url=\"https://www.youtube.com/v/v").append(i).append("\" type=\"application/x-shockwave-flash\"/>")
					.append("<media:thumbnail url=\"").append(url("/v" + i + ".png")).append("\" width=\"480\" height=\"360\"/>")
					.append("<media:description>About video ").append(i).append("</media:description></media:group></entry>");
		}
		feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\"><title>Channel</title>"
				+ entries + "</feed>";
		Youtube18948 activity = launch(Youtube18948.class, url("/feed"));
		// peek leaves the intent queued, so `waitForRows` still runs this service.
		Intent started = shadowOf(app).peekNextStartedService();
		assertTrue(started.getBooleanExtra("YOU_TUBE_FEED", false));
		// The channel id sent to the service is the number in the activity's class name.
		assertEquals(18948L, started.getLongExtra("CHANNEL_ID", 0));
		waitForRows(activity, 2);

		View first = row(activity, 0);
		assertEquals("Video 2", text(first, R.id.title));
		assertEquals("About video 2", column(activity, 0, ItemsContract.DESCRIPTION));
		// The media:content URL is not stored as MEDIA_LINK, which stays empty for these entries.
		assertEquals("", column(activity, 0, ItemsContract.MEDIA_LINK));
		ImageView thumbnail = (ImageView) first.findViewById(R.id.thumbnail);
		// The thumbnail loads in the background, so the test waits for the drawable and then
		// checks that the tag holds the image URL.
		Host.waitFor(() -> thumbnail.getDrawable() != null);
		assertEquals(url("/v2.png"), thumbnail.getTag());

		// List position 2 is item 1, the older video, so the tap should open the first video's
		// watch link.
		list(activity).performItemClick(null, 2, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.youtube.com/watch?v=v1", view.getDataString());
		assertFalse(pullList(activity).isRefreshing());
	}
}
