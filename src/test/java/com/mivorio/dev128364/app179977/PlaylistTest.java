/*
 * Checks three parts of the playlist code against fixed inputs: PlaylistExpander turning .pls,
 * .m3u, .asx and RSS podcast rows into a flat Playlist; Playlist's next/previous stepping under
 * each RepeatMode and PlayOrder; and PlaylistAdapter's row text and play marker. The expander test
 * fetches its inputs from a loopback HttpServer started by serve(), whose bodies refer back to the
 * server through a {url} placeholder. The other two tests build playlists in memory, with asset
 * tracks or fixed AudioItems plus an AudioCacheMap.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/** A server on 127.0.0.1 answering /name with the given texts ({url} = its own address); others get 404. */
	static HttpServer serve(final String... pathsAndBodies) throws Exception {
		// Port 0 lets the OS pick a free port, so tests never clash on a fixed one; the backlog of
		// 0 keeps the system default.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The {url} placeholder is filled in on each request, because the server's port is only
		// known after create() has bound it.
		server.createContext("/", exchange -> {
			String body = null;
			// Arguments are read as path/body pairs, so an odd count would overrun on i + 1. The
			// loop does not break on a match, so with duplicate paths the last pair wins.
			for (int i = 0; i < pathsAndBodies.length; i += 2) {
				if (exchange.getRequestURI().getPath().equals(pathsAndBodies[i]))
					body = pathsAndBodies[i + 1].replace("{url}", Host.url(server, ""));
			}
			// Unknown paths get a 404 with a short text body. For a podcast row this is the case
			// that makes build() return null below.
			byte[] bytes = (body != null ? body : "not found").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	/**
	 * Entry 1 has Length -1 and entry 2 has a positive length; the test expects them to become a
	 * LIVE_STREAM with duration 0 and a FILE with duration 185.
	 */
	static final String PLS = "[playlist]\nNumberOfEntries=2\nFile1={url}/live\nTitle1=Main\nLength1=-1\n"
			+ "File2={url}/song.mp3\nTitle2=Song\nLength2=185\nVersion=2\n";
	/**
	 * Uses CRLF line ends and a blank line between entries. The first entry is the bare name
	 * stream.aac, which the test expects to resolve against the playlist's own URL into
	 * /stream.aac.
	 */
	static final String M3U = "#EXTM3U\r\n#EXTINF:-1,Live AAC\r\nstream.aac\r\n\r\n#EXTINF:30,Clip\r\n{url}/clip.mp3\r\n";
	/**
	 * The entry's Title and Ref HREF become a single LIVE_STREAM item titled Jazz.
	 */
	static final String ASX = "<ASX version=\"3.0\"><Entry><Title>Jazz</Title><Ref HREF=\"{url}/jazz\"/></Entry></ASX>";
	/**
	 * Three items: one with an h:mm:ss duration, an author and a CDATA description; one with no
	 * enclosure; and one with a plain seconds duration and no author. Only the two with enclosures
	 * are expected to come out as tracks.
	 */
	static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Show</title>"
			+ "<item><title>Ep 2</title><description><![CDATA[Second & last]]></description>"
			+ "<pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate><itunes:duration>1:02:03</itunes:duration>"
			+ "<itunes:author>Ann</itunes:author><enclosure url=\"{url}/e2.mp3\" length=\"1\" type=\"audio/mpeg\"/></item>"
			+ "<item><title>Notes only</title><description>no audio</description></item>"
			+ "<item><title>Ep 1</title><description>First</description><pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate>"
			+ "<itunes:duration>95</itunes:duration><enclosure url=\"{url}/e1.mp3\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	/**
	 * Varargs pass-through, so each column of addTracks reads as one inline list.
	 */
	private static String[] row(String... values) {
		return values;
	}

	@Test
	public void playlistFilesAndPodcastFeedExpandIntoTheirEntries() throws Exception {
		// All four remote playlists are served by one server; /plain.mp3 is deliberately not
		// served, because a FILE row is kept as it is without being fetched.
		HttpServer server = serve("/radio.pls", PLS, "/list.m3u", M3U, "/station.asx", ASX, "/feed", FEED);
		String u = Host.url(server, "");
		try {
			// addTracks takes parallel columns of URIs, titles, descriptions and type names, one
			// position per row. Rows 1–4 are expanded in place, rows 5–6 pass through unchanged.
			Playlist p = new PlaylistExpander("Radio", "Owner").setPath("Radio/folder")
					.addTracks(row(u + "/radio.pls", u + "/list.m3u", u + "/station.asx", u + "/feed", u + "/plain.mp3", "intro.mp3"),
							row("Radio", "List", "Asx", "Cast", "Plain", "Intro"), row("d1", "d2", "d3", "d4", "d5", "d6"),
							row("PLAYLIST", "PLAYLIST", "PLAYLIST", "PODCAST", "FILE", "ASSET"))
					.build();
			List<String> got = new ArrayList<String>();
			for (int i = 0; i < p.size(); i++) {
				AudioItem a = p.getItem(i);
				got.add(a.getUri().replace(u, "") + "|" + a.getTitle() + "|" + a.getDescription() + "|" + a.getTrackType()
						+ "|" + a.getDuration() + "|" + a.getPubDate() + "|" + a.getArtist() + "|" + a.getAlbum());
			}
			// Expected order follows the rows, each expanded in its own order. Playlist entries
			// take their row's description (d1, d2, d3). Feed items instead keep their own
			// description, pubDate and author, take the channel title as album, and 1:02:03
			// becomes 1*3600 + 2*60 + 3 = 3723 seconds.
			assertEquals(Arrays.asList(
					"/live|Main|d1|LIVE_STREAM|0|||", "/song.mp3|Song|d1|FILE|185|||",
					"/stream.aac|Live AAC|d2|LIVE_STREAM|0|||", "/clip.mp3|Clip|d2|FILE|30|||",
					"/jazz|Jazz|d3|LIVE_STREAM|0|||",
					"/e2.mp3|Ep 2|Second & last|FILE|3723|Tue, 02 Jan 2024 10:00:00 +0000|Ann|Show",
					"/e1.mp3|Ep 1|First|FILE|95|Mon, 01 Jan 2024 10:00:00 +0000||Show",
					"/plain.mp3|Plain|d5|FILE|0|||", "intro.mp3|Intro|d6|ASSET|0|||"), got);
			assertEquals("Radio/folder", p.getFolder());
			// Index 8 is the intro.mp3 ASSET row: the expected list has 2 + 2 + 1 + 2 entries
			// before it, then /plain.mp3.
			assertTrue(p.getItem(8).isAsset() && !p.getItem(8).isDownloadable());
			// Index 6 is the feed's second episode (e1.mp3), a remote FILE, so it can be
			// downloaded but is not local.
			assertTrue(p.getItem(6).isDownloadable() && !p.getItem(6).isLocal());

			// a feed that cannot be fetched fails the build (the manager reports ERROR_EXPANDING)
			PlaylistExpander failing = new PlaylistExpander("Cast", "Owner")
					.addTracks(row(u + "/gone"), row("Gone"), row(""), row("PODCAST"));
			// /gone is answered with 404, so expanding the podcast row fails and build() returns
			// null. The isCancelled check separates this failure from a cancelled build.
			assertNull(failing.build());
			assertFalse(failing.isCancelled());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Builds n asset tracks whose URI, title and description are all "trackN.mp3", with the given
	 * repeat mode and the default order.
	 */
	private static Playlist tracks(int n, RepeatMode repeat) {
		String[] files = new String[n], types = new String[n];
		for (int i = 0; i < n; i++) {
			files[i] = "track" + i + ".mp3";
			types[i] = "ASSET";
		}
		return new PlaylistExpander("P", "O").setRepeatMode(repeat).addTracks(files, files, files, types).build();
	}

	/**
	 * Calls next() steps times and records the new current index after each call, or -9 when
	 * next() returns false. The sentinel is outside any valid index, so a refusal is easy to spot
	 * in the list.
	 */
	private static List<Integer> walk(Playlist p, AdvanceMode mode, int steps) {
		List<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < steps; i++)
			seen.add(p.next(mode) ? p.getCurrentIndex() : -9);
		return seen;
	}

	@Test
	public void nextAndPreviousFollowRepeatModeAndShuffle() {
		Playlist p = tracks(3, RepeatMode.OFF);
		// The first next() lands on 0, so a fresh playlist starts before the first track. With
		// OFF, a fourth MANUAL step past index 2 is refused, and an AUTOMATIC step is refused as
		// well.
		assertEquals(Arrays.asList(0, 1, 2, -9), walk(p, AdvanceMode.MANUAL, 4));
		assertFalse(p.next(AdvanceMode.AUTOMATIC));
		// previous() goes 2 → 1 → 0, then is refused at 0 and leaves the index there instead of
		// wrapping.
		assertTrue(p.previous() && p.previous() && p.getCurrentIndex() == 0);
		assertFalse(p.previous());
		assertEquals(0, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		p.setCurrentIndex(1);
		// ONE_TRACK repeats only on AUTOMATIC advances (1, 1). A MANUAL advance still moves on (to
		// 2) and is refused at the end.
		assertEquals(Arrays.asList(1, 1), walk(p, AdvanceMode.AUTOMATIC, 2));
		assertEquals(Arrays.asList(2, -9), walk(p, AdvanceMode.MANUAL, 2));

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps both ways: from 2, AUTOMATIC gives 0, 1, 2, 0, and previous() from 0
		// goes back to 2.
		assertEquals(Arrays.asList(0, 1, 2, 0), walk(p, AdvanceMode.AUTOMATIC, 4));
		assertTrue(p.previous());
		assertEquals(2, p.getCurrentIndex());

		// shuffle: from the current track every other track comes once, then the end (OFF) or the same round again
		Playlist s = tracks(6, RepeatMode.OFF);
		// The current index is set before shuffle is switched on, so the shuffled round starts
		// from track 4 and leaves it out.
		s.setCurrentIndex(4);
		s.setPlayOrder(PlayOrder.SHUFFLE);
		// Six steps over six tracks: five shuffled indices, then -9 because OFF ends the round.
		List<Integer> round = walk(s, AdvanceMode.MANUAL, 6);
		assertEquals(-9, (int) round.get(5));
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 5)), new HashSet<Integer>(round.subList(0, 5)));
		// The index stays on the last track after the refusal, so previous() retraces the round in
		// reverse: round[3] down to round[0].
		for (int i = 3; i >= 0; i--) {
			assertTrue(s.previous());
			assertEquals(round.get(i), (Integer) s.getCurrentIndex());
		}
		// One more previous() returns to track 4, where the shuffle started, so the history covers
		// the starting track as well.
		assertTrue(s.previous());
		assertEquals(4, s.getCurrentIndex());
		s.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS the same shuffled order is replayed rather than reshuffled, and the
		// round then wraps back to the starting track 4.
		assertEquals(round.subList(0, 5), walk(s, AdvanceMode.AUTOMATIC, 5));
		assertEquals(Arrays.asList(4), walk(s, AdvanceMode.AUTOMATIC, 1));
		// Switching back to SEQUENTIAL continues from the current index 4 (5, then 0 by ALL_TRACKS
		// wrap), not from the shuffled position.
		s.setPlayOrder(PlayOrder.SEQUENTIAL);
		assertEquals(Arrays.asList(5, 0), walk(s, AdvanceMode.MANUAL, 2));
	}

	@Test
	public void adapterRowShowsDurationMarkerDateAndPausedPosition() {
		// Item A has a 130-second duration and a description; item B has neither, so its
		// description cell is expected to be empty instead of a "0:00 - " prefix.
		Playlist p = new Playlist("P", "O", "", PlaylistOrigin.MANUAL, PlayOrder.SEQUENTIAL, RepeatMode.OFF, Arrays.asList(
				new AudioItem("http://127.0.0.1/a.mp3", "A", "Desc", TrackType.FILE, "", "", DATE, 130),
				new AudioItem("http://127.0.0.1/b.mp3", "B", "", TrackType.FILE, "", "", "", 0)));
		p.setCurrentIndex(0);
		p.setPlayerState(PlayerState.Paused);
		AudioCacheMap cache = new AudioCacheMap();
		// 65000 ms paused into a 130-second track gives "1:05" and 65000 / 130000 = 50% in the
		// status text.
		cache.setProgressStatus("http://127.0.0.1/a.mp3", 65000, CacheItemState.PAUSED);
		cache.setStatus("http://127.0.0.1/b.mp3", CacheItemState.DOWNLOADED);
		PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), p, cache,
				R.layout.podcast_list_row_podcast2452);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		// Row 0 is the current track and the playlist is Paused, so its marker must be visible
		// with the paused indicator.
		View row = adapter.getView(0, null, parent);
		assertEquals("A", text(row, R.id.title));
		// 130 seconds is shown as 2:10, followed by " - " and the description.
		assertEquals("2:10 - Desc", text(row, R.id.description));
		// The date cell must be reformatted from the raw RFC 822 string while keeping the year.
		assertTrue(text(row, R.id.date).contains("2024") && !text(row, R.id.date).equals(DATE));
		assertEquals("Paused at 1:05 (50%)", text(row, R.id.status));
		ImageView marker = (ImageView) row.findViewById(R.id.play_marker);
		assertEquals(View.VISIBLE, marker.getVisibility());
		assertEquals(R.drawable.indicator_paused, shadowOf(marker.getDrawable()).getCreatedFromResId());

		// The row view is passed back as convertView, so the same views are refreshed. That is why
		// marker, taken from row 0, can be checked again for row 1.
		row = adapter.getView(1, row, parent);
		assertEquals("B", text(row, R.id.title));
		assertEquals("", text(row, R.id.description));
		assertEquals(CacheItemState.DOWNLOADED.getLabel(row.getContext()), text(row, R.id.status));
		assertEquals(View.INVISIBLE, marker.getVisibility());
	}

	/**
	 * Raw pubDate for item A; the date-cell check needs it to confirm the adapter changed it.
	 */
	static final String DATE = "Tue, 02 Jan 2024 10:00:00 +0000";

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
