/*
 * Shows a podcast's episode list and drives playback, downloads, ringtones and sharing for its
 * tracks through two bound services, one for audio playback and one for the audio cache. On create
 * it either asks a playlist manager service to load a saved, expandable playlist, whose replies
 * are listened for through a broadcast receiver, or builds a fixed playlist from resource arrays
 * and fills the list at once. onStart binds both services and registers four receivers, and onStop
 * saves an expandable playlist, unbinds and unregisters them. For that reason the service fields
 * are checked for null before each use. Button clicks and menu choices become intents or direct
 * calls on those services, while list position and track-info dialog state are kept across
 * restarts in preferences and the saved-instance bundle.
 */
package com.mivorio.dev128364.app179977;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast2454 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Starts at -1 meaning "not yet resolved"; onCreate fills it from ActionBarUtils, and it is
	 * later used to pick the action bar section and the fallback title in share text.
	 */
	int sectionIndex = -1;
	/**
	 * Static, so it is shared by every instance; it decides whether onCreateContextMenu offers the
	 * download and download-and-play entries.
	 */
	static boolean downloadOptionsEnabled = true;
	/**
	 * Shared builder that onCreate asks whether the "list" screen has a parent, which controls how
	 * the action bar's home button is set up.
	 */
	private static NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();
	/**
	 * Overwritten in each onStart with the default play mode from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Added to every list position (context menu and item click) to get a playlist index; with 0,
	 * list positions and playlist indices are the same.
	 */
	private int listOffset = 0;
	/**
	 * Created lazily and reused by setRepeatMode so repeated taps replace the text of one toast
	 * instead of queueing new ones.
	 */
	private Toast toast = null;
	Playlist playlist;
	AudioCache audioLoadTask;
	/**
	 * Track-info metadata task that is running for the track-info dialog; onDestroy cancels it,
	 * and it is cleared when the asset file cannot be opened.
	 */
	Cancellable currentTask;
	AudioService audioService;
	/**
	 * True while audioConnection is bound; onStop unbinds only when this is set and then resets it
	 * together with audioBinding.
	 */
	boolean audioBound = false;
	/**
	 * Set as soon as a bind is requested so that startAudioService does not issue a second bind
	 * before the connection reports back.
	 */
	private boolean audioBinding = false;
	/**
	 * These three flags gate the set-as-ringtone, notification and alarm handlers in
	 * onContextItemSelected; while false, those menu groups do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * shareEnabled adds the per-track share entry to the context menu; shareMenuEnabled decides
	 * whether the options menu keeps its share item with a ShareActionProvider.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Reset to false in onCreate; refreshList consumes it at most once, starting track 0 when the
	 * player is idle.
	 */
	boolean autoPlayPending;
	AudioCacheService cacheService;
	boolean cacheBound = false;
	/**
	 * Mirrors audioBinding for the cache service so onStart requests only one bind until onStop
	 * unbinds.
	 */
	private boolean cacheBindingRequested = false;
	/**
	 * Restored from the bundle and recomputed when the manager is not busy; it decides between
	 * loading and building the playlist, and whether onStop saves it and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance, which runs during a configuration change, and
	 * cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved in the bundle so a
	 * recreated activity shows the same menu.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the options menu exists with a refresh item; showRefreshProgress and
	 * hideRefreshProgress only touch the spinner through it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed, so that onCreateOptionsMenu can
	 * replay it; it is also saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Each receiver is non-null only while registered; onStop unregisters and nulls it so that the
	 * next onStart registers a fresh one.
	 */
	private Podcast2454$AudioServiceReceiver audioReceiver;
	private Podcast2454$AudioCacheServiceReceiver cacheReceiver;
	private Podcast2454$PlaylistManagerReceiver playlistReceiver;
	private Podcast2454$SetRingtoneReceiver ringtoneReceiver;
	boolean blinkVisible = false;
	/**
	 * True while the track-info dialog is meant to be shown; it gates filling that dialog and
	 * saving its scroll position.
	 */
	boolean showingTrackInfo;
	CacheStateUpdateTask cacheStateTask;
	/**
	 * Track whose metadata is being fetched for the dialog; a non-null value in the saved bundle
	 * makes onCreate force a fresh playlist load.
	 */
	AudioItem trackInfoItem;
	/**
	 * The fetched track-info fields below are stored in the bundle and restored in onCreate, so
	 * the dialog can be refilled after recreation without fetching again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Created with no looper argument, so it posts to the thread that constructs the activity;
	 * onPrepareDialog uses it to report failures.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * List view state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume, then cleared so later resumes do not jump back.
	 */
	private Parcelable listState;
	/**
	 * Looked up lazily by setCurrentTime and kept for later calls.
	 */
	TextView currentTimeView;
	private ImageView backgroundView;
	/**
	 * Last text given to setTrackTitle; it is saved in the bundle so the title line can be
	 * restored before any service reports again.
	 */
	private String statusText;
	/**
	 * Connection objects are created with the activity and reused for every bind and unbind,
	 * because unbindService must get the same instance that was bound.
	 */
	private ServiceConnection audioConnection = new PodcastPlayerConnection(
			this);
	private ServiceConnection cacheConnection = new PodcastCacheConnection(this);
	/**
	 * The blink timer and progress runnable are handed this activity so they can reach its views
	 * and fields.
	 */
	private ProgressTimer blinkTimer = new ProgressTimer(
			new PodcastBlinkTask(this));
	Runnable progressRunnable = new PodcastProgressUpdater(this);
	private View trackInfoView;
	SeekBar seekBar;
	/**
	 * Cached title view; playTrack and onStop reset it so that the next setTrackTitle looks it up
	 * again.
	 */
	private TextView trackTitleView;

	/**
	 * Builds the "listening to" text: the title, then any of album, artist and date in
	 * parentheses, then the URI. For example, title "Ep 1" with no album, artist "Ann" and a date
	 * that parses gives "Ep 1 (Ann, <short date>) <uri>". A track with no title gives just its
	 * URI, or an empty description when that is empty too, and a null track gives an empty
	 * description; every result goes through the listening_to format string.
	 */
	private String describeTrack(AudioItem track) {
		String description;
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String date = track.getPubDate();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				// A date counts only when DateParser can parse it; a date string that does not
				// parse is left out instead of shown raw.
				boolean haveDate = date != null && date.length() > 0 && DateParser.parse(date) != null;
				if (haveAlbum || haveArtist || haveDate) {
					// Parentheses are added only when at least one extra field is present, so a
					// bare title is never followed by "()".
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveDate) {
							title += ", "
									+ DateUtils
											.formatDateTime(
													this,
													DateParser.parse(date).getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveArtist) {
						title += artist;
						if (haveDate) {
							title += ", "
									+ DateUtils
											.formatDateTime(
													this,
													DateParser.parse(date).getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveDate) {
						// With no album and no artist the parentheses hold only the date,
						// formatted with abbreviated month names.
						title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				// The URI always follows the title so that the shared text carries a link to the
				// episode.
				title += track.getUri();
				description = title;
			} else {
				// Without a title the URI alone is the description; a null or empty URI becomes an
				// empty description.
				title = track.getUri();
				if (title != null && title.length() > 0) {
					title = track.getUri();
				} else {
					title = "";
				}
				description = title;
			}
		} else {
			description = "";
		}
		// The description is inserted into the listening_to resource, so even an empty description
		// returns that resource's wording.
		String format = getString(R.string.listening_to, description);
		return format;
	}

	/**
	 * Hands a track to SetRingtoneService after checks, each of which shows a toast on failure:
	 * external storage must be mounted, a playlist must exist, the index must give a track, and
	 * the track must not be a live stream. ringtoneType is 1, 2 or 4, as passed from
	 * onContextItemSelected.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem track = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					track = playlist.getItem(index);
				}
				if (track != null) {
					int activeNetworkType;
					if (track.getTrackType().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
						String message = getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						boolean okToSet = true;
						// getPhoneType returns 0 (PHONE_TYPE_NONE) on a device with no phone
						// radio; such devices may not set a ringtone, but notification and alarm
						// sounds still go ahead. If no TelephonyManager is available, the check
						// passes.
						TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (manager != null) {
							activeNetworkType = manager.getPhoneType();
							okToSet = activeNetworkType != 0;
						}
						if (!okToSet && ringtoneType == 1) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// The service gets the track, the playlist's folder (so it can locate
							// the file) and the type; completion and errors come back to
							// ringtoneReceiver.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra(
									"com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than 1, 2 or 4, so only those values
			// may reach this message.
			String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	// Note: package visible
	final void startAudioService() {
		// Binds to the audio service unless a bind is done or pending. BIND_AUTO_CREATE creates
		// the service if needed, and the connection later fills audioService.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the age limit from the
	 * caller: onCreate and onRestart pass one day (24 * 3600 * 1000 = 86,400,000 ms), and onCreate
	 * passes 0 when track-info state must be rebuilt.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.LOAD", null, this,
				Podcast2454_PlaylistManager.class);
		String playlistFilename = "Podcast2454_playlist.json";
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
				playlistFilename);
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	// Note: package visible
	final void savePlaylist() {
		// The intent carries only the file name; the playlist object itself goes through the
		// manager's static setter, so it must be set before the service is started.
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.SAVE", null, this,
				Podcast2454_PlaylistManager.class);
		String playlistFilename = "Podcast2454_playlist.json";
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
				playlistFilename);
		Podcast2454_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Fills or updates the list: the first call creates the adapter, and later calls swap in the
	 * current playlist and the cache service for status. The scroll position written by
	 * saveListPosition is then restored. Nothing happens when listView is null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				listAdapter = new PlaylistAdapter(this, playlist,
						cacheService,
						R.layout.podcast_list_row_podcast2454);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) listAdapter;
				if (pa != null) {
					pa.setPlaylist(playlist);
					// When the cache service is unbound the adapter keeps whatever status provider
					// it had; onStop sets it to null.
					if (cacheService != null) {
						pa.setStatusProvider(cacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// The keys and defaults match saveListPosition; with nothing stored, the list
				// opens at row 0 with no offset.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			// Auto-play needs a playlist and a bound audio service. It starts track 0 if the
			// player is stopped, or if it is paused on a different playlist. The flag is cleared
			// either way so that only one attempt is made.
			if (autoPlayPending && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService
						.getPlaylist());
				boolean autoPlaySuppressed = audioService.isStopped();
				if (autoPlaySuppressed
						|| (audioService.isPaused() && !playingPlaylist)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Passes results straight to the superclass; this screen starts no activity for a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad helper is told before super, because super finishes the activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// Note: package visible
	final void playTrack(int position) {
		// Makes the given position the playlist's current track, then sends a play intent for it
		// with TRACK_INDEX. The track is read from the list adapter, so the adapter must exist. If
		// the cache service has stored progress of 0 or more for the URI, SEEK_TO resumes there;
		// for example, 90,000 ms resumes at 1:30.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null && audioService != null) {
			// The service is given this playlist and settings before the intent is sent, so that
			// the play action applies to this list.
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(2);
			audioService.setCacheEnabled(true);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", position);
			if (cacheService != null) {
				int lastPositionMillisecs = cacheService.getProgress(track.getUri());
				if (lastPositionMillisecs >= 0) {
					intent.putExtra("com.mivorio.dev128364.app179977.extra.SEEK_TO",
							lastPositionMillisecs);
				}
			}
			startService(intent);
			// Dropping the cached view makes the next setTrackTitle look it up again.
			trackTitleView = null;
			// The same intent also binds, so a play started before the first bind completes still
			// leads to a connection.
			if (!audioBound) {
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Note: package visible
	// Hands a reloaded playlist to the audio service, keeping the service's
	// current track selected when it belongs to the new playlist
	final void setServicePlaylist(Playlist newPlaylist) {
		// With no service playlist, the new playlist is simply handed to the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service holds a different playlist than this screen, the new one is
				// passed on only if it matches the service's playlist; otherwise the method
				// returns and leaves the service untouched.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when the new playlist has the service's current
					// item at that position. Otherwise the item is searched for by identity and
					// then by URI, and the index becomes -1 when nothing is playing.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.matches(newPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is still -1 or out of range leaves the new playlist's current
					// index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied so the list can show the right playing
				// state for the reloaded tracks.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(2);
		}
	}

	/**
	 * Applies a repeat mode to the service and the local playlist, stores its enum name under
	 * REPEAT_MODE with a synchronous commit, and shows the message when it is not empty. The
	 * options menu passes null, so choosing from it shows no toast, while the repeat button shows
	 * one.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev128364.app179977.SoundBoardActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", newMode.name());
				e.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Maps the ringtone types 1, 2 and 4 to display names for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
		case 1:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case 2:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case 4:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	void setTrackTitle(String description) {
		// Stored even when the view is missing, so the text can still be saved and restored in
		// onCreate.
		statusText = description;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(description);
		}
	}

	// Note: package visible
	final void setCurrentTime(String time) {
		// Looks the view up only once and skips the update quietly while the layout has no such
		// view.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	// Note: package visible
	final boolean isCached(String uri) {
		// A URI counts as cached only when the cache service is bound and a file exists at the
		// path it reports; the result is false while unbound or for a null or empty URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Note: package visible
	final void expandPlaylist() {
		// Builds an empty playlist carrying path, origin, play order and owner settings, and sends
		// it to the manager through its static setter. The intent carries the resource IDs of the
		// four track arrays, the file name and SAVE_AFTER_EXPANDING, and the refresh spinner runs
		// until the work ends.
		Context ctx = getApplicationContext();
		// The application context is used for this intent because the service outlives this
		// screen.
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.EXPAND", null,
				ctx, Podcast2454_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this);
		builder.setPath("Podcast2454/podcast_playlist_179977_128364_2454");
		builder.setOrigin(PlaylistOrigin.MANUAL);
		// The current order is kept so a refresh does not reset shuffle; repeat always starts OFF
		// here.
		PlayOrder playOrder = getPlaybackOrder();
		builder.setPlayOrder(playOrder);
		builder.setRepeatMode(RepeatMode.OFF);
		String sortByProperty = "com.mivorio.dev128364.app179977.Podcast2454_Episode";
		builder.setOwner(sortByProperty);
		Playlist p = builder.build();
		if (p != null) {
			Podcast2454_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast2454_track_files);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast2454_track_titles);
			intent.putExtra(
					"com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast2454_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast2454_track_types);
			String playlistFilename = "Podcast2454_playlist.json";
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
					playlistFilename);
			intent.putExtra(
					"com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = (ListView) getListView();
			refreshList(listView);
		}
	}

	// Note: package visible
	final PlayOrder getPlaybackOrder() {
		// Picks the play order from the local playlist first, then the audio service, and
		// otherwise SEQUENTIAL.
		PlayOrder playOrder = null;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playOrder = audioService.getPlayOrder();
				} else {
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return playOrder;
	}

	// Note: package visible
	final boolean isPlayingPlaylist() {
		// True only when both the service and the local playlist exist and the local playlist
		// matches the one the service is playing; prev, next, context menus and navigation use
		// this to decide whether to address the service.
		boolean playingPlaylist = false;
		if (audioService != null && playlist != null) {
			playingPlaylist = playlist
					.matches(audioService.getPlaylist());
		}
		return playingPlaylist;
	}

	// Note: package visible
	final void hideRefreshProgress() {
		// Removes the spinner from the refresh item and also drops any deferred spinner request.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	// Note: package visible
	final void startCacheStateUpdateTask() {
		// A new task is created on each call and stored so onStop can cancel it.
		cacheStateTask = new CacheStateUpdateTask(this);
		if (cacheStateTask != null) {
			cacheStateTask.execute();
		}
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is kept in
	 * startProgressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Stores the first visible row and its top pixel offset. For example, row 5 scrolled 30 px up
	 * stores index 5 and top -30, which refreshList restores with setSelectionFromTop(5, -30); an
	 * empty list stores top 0. The playlist's state and current index are stored as well.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putInt("listIndex", index);
				e.putInt("listTop", top);
				if (playlist != null) {
					PlayerState playerState = playlist.getState();
					e.putString("playerState", playerState.name());
					int currentTrack = playlist.getCurrentIndex();
					e.putInt("currentTrack", currentTrack);
				}
				e.commit();
			}
		}
	}

	/**
	 * Builds a text/plain ACTION_SEND intent. Its text comes from the service's now-playing text
	 * plus the track URI, or from describeTrack for the playlist's current item, or failing both
	 * from the screen title in the listening_to format.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String description = audioService.getNowPlayingText();
			// The service's placeholder text no_track is not shared as if it were a title.
			if (description != null && description.length() > 0
					&& !description.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, description);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else {
			// Used when the service has no current track; a current index of -1 means no track is
			// selected, which leaves the text empty for the fallback below.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem track = playlist.getCurrentItem();
				text = describeTrack(track);
			}
		}
		if (text.length() == 0) {
			String description = ActionBarUtils.getActivityTitle(this,
					this.sectionIndex);
			text = getString(R.string.listening_to, description);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		String type = "text/plain";
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Handles the transport buttons. Play sends the playlist's current index (0 without a
	 * playlist); pause and stop send the matching action. Prev and next go to the service only
	 * while it plays this playlist and otherwise move the local cursor. Shuffle toggles only the
	 * local playlist's order, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist being true guarantees audioService is non-null here.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getRewindAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					// Moving the local cursor changes which row is marked current, so the adapter
					// is told to redraw.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getSkipAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder newOrder;
				if (getPlaybackOrder() == PlayOrder.SEQUENTIAL) {
					newOrder = PlayOrder.SHUFFLE;
				} else {
					newOrder = PlayOrder.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setPlayOrder(newOrder);
				}
			} else {
				if (id == R.id.indicator_repeat_box) {
					// Without a playlist the cycle starts from OFF, so the first tap selects
					// ONE_TRACK.
					RepeatMode oldMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (oldMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	/**
	 * onCreateContextMenu adds every entry with the list position as item id and the action as
	 * group id. Here listOffset is added back to get the playlist index, and the group picks the
	 * action. Groups 14 (stream) and 15 (play) both play the track. Any handled group returns true
	 * even when its checks stop it from acting; unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		// An item id of -1 is not a list position, so such items go straight to the superclass.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 14:
			case 15:
			{
				playTrack(index);
			}
			break;
			// Pause and stop act only on the track the service is currently playing from this
			// playlist; for any other row they do nothing.
			case 16: {
				boolean pause = false;
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist
							.matches(audioService.getPlaylist());
					if (playingPlaylist) {
						pause = playlist.isCurrent(index);
					}
				}
				if (pause) {
					audioService.setPlayerType(2);
					audioService.setCacheEnabled(true);
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			}
			case 17: {
				boolean stop = false;
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist
							.matches(audioService.getPlaylist());
					if (playingPlaylist) {
						stop = playlist.isCurrent(index);
					}
				}
				if (stop) {
					audioService.setPlayerType(2);
					audioService.setCacheEnabled(true);
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			}
			// Rewind on the current track seeks the player to 0 and clears its stored progress. On
			// another track it clears only the stored progress, so the next play starts from the
			// beginning. The list is redrawn only when something was reset.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean reset = false;
					boolean playingPlaylist = playlist
							.matches(audioService.getPlaylist());
					if (playingPlaylist) {
						reset = playlist.isCurrent(index);
					}
					if (reset) {
						audioService.setPlayerType(2);
						audioService.setCacheEnabled(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							String uri = playlist.getItemUri(index);
							cacheService.setProgress(uri, 0);
						}
					} else {
						if (cacheService != null) {
							String uri = playlist.getItemUri(index);
							cacheService.setProgress(uri, 0);
							reset = true;
						}
					}
					if (reset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Download and play. With the cache service bound it is called directly, and the third
			// argument matches the AUTOPLAY extra of the fallback intent. Without the binding the
			// request is sent as an intent, so it still works before the connection is up.
			case 11: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isDownloadable()) {
						boolean isLiveStream = track.getTrackType().isLiveStream();
						if (!isLiveStream) {
							String uri = track.getUri();
							if (cacheService != null) {
								cacheService.download(uri, false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
										uri);
								intent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			}
			// Download only; the same two paths as above, with autoplay off.
			case 12: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isDownloadable()) {
						boolean isLiveStream = track.getTrackType().isLiveStream();
						if (!isLiveStream) {
							String uri = track.getUri();
							if (cacheService != null) {
								cacheService.download(uri, false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
										uri);
								intent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			}
			// Deletes the cached file, directly or through an intent when the cache service is
			// unbound.
			case 19: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						if (cacheService != null) {
							cacheService.deleteFile(track.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev128364.app179977.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
									track.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13: {
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
			}
			case 1: {
				if (ringtoneEnabled) {
					setAsRingtone(index, 1); // RINGTONE_TYPE_RINGTONE
				}
				break;
			}
			case 2: {
				if (notificationEnabled) {
					setAsRingtone(index, 2); // RINGTONE_TYPE_NOTIFICATION
				}
				break;
			}
			case 3: {
				if (alarmEnabled) {
					setAsRingtone(index, 4); // RINGTONE_TYPE_ALARM
				}
				break;
			}
			case 6: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						track.getTrackType().isLiveStream();
						// The selected track is remembered before the dialog is shown, because
						// onPrepareDialog for dialog 3 reads trackInfoItem to start the metadata
						// fetch.
						trackInfoItem = track;
						showDialog(3); // DIALOG_GETTING_TRACK_INFO
					}
				}
				break;
			}
			case 4: // Share
			{
				// Shares the chosen track's description; a missing playlist or track gives an
				// error toast and no share.
				if (shareEnabled) {
					String musicSelection = null;
					Intent share = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							musicSelection = describeTrack(track);
							if (musicSelection.length() == 0) {
								musicSelection = ActionBarUtils.getActivityTitle(this, this.sectionIndex);
								musicSelection = getString(R.string.listening_to, musicSelection);
							}
							share = new Intent(Intent.ACTION_SEND);
							String type = "text/plain";
							share.setType(type);
							share.putExtra(Intent.EXTRA_TEXT, musicSelection);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the layout, action bar and context menu, then restores track-info and menu state
	 * from the bundle. Next it either loads, builds or waits for the playlist, depending on
	 * whether the manager is already working. Finally it sets up the volume stream, ads and
	 * tracking, and records the rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (sectionIndex == -1) {
			sectionIndex = ActionBarUtils.getSectionIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			String currentScreen = "list";
			ActionBarUtils.setupActionBar(actionBar, false,
					navigationMenu.hasParent(this, currentScreen));
			ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
		}
		ListView list = (ListView) getListView();
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean needShoutcastReload = false;
		// A non-null track-info item in the bundle means a fetch was under way, which forces a
		// fresh playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				needShoutcastReload = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved status line is shown at once, before any service broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		autoPlayPending = false;
		// When the manager is idle, the track resources decide the path: an expandable playlist is
		// loaded through the manager, and a fixed one is built from the arrays and shown at once.
		if (!Podcast2454_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Podcast2454_track_types,
							R.array.Podcast2454_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 24 * 3600 * 1000L; // One day
				// An age limit of 0 is passed when track-info state must be rebuilt; otherwise a
				// saved playlist up to one day old is passed to the manager.
				if (showingTrackInfo || needShoutcastReload) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				PlaylistExpander builder = new PlaylistExpander(this);
				builder.setPath("Podcast2454/podcast_playlist_179977_128364_2454");
				builder.addTracks(this,
						R.array.Podcast2454_track_files,
						R.array.Podcast2454_track_titles,
						R.array.Podcast2454_track_descriptions,
						R.array.Podcast2454_track_types);
				builder.setOrigin(PlaylistOrigin.MANUAL);
				PlayOrder playOrder = getPlaybackOrder();
				builder.setPlayOrder(playOrder);
				builder.setRepeatMode(RepeatMode.OFF);
				String sortByProperty = "com.mivorio.dev128364.app179977.Podcast2454_Episode";
				builder.setOwner(sortByProperty);
				playlist = builder.build();
				refreshList(list);
			}
		} else {
			// While the manager is busy, expandability is recomputed only on a fresh start,
			// because a recreated activity already restored it from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Podcast2454_track_types,
								R.array.Podcast2454_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion gets its spinner back; if the menu is not ready yet the request
			// is deferred.
			if (Podcast2454_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdHelper.setUp(this, layout, AdPosition.NONE, false);
		AppTracker.start(this);
		@SuppressWarnings("deprecation")
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds a track's context menu. Each entry uses the action as group id and the list position
	 * as item id, and onContextItemSelected decodes both. All playback and cache entries need a
	 * bound cache service; without it only the header and share are offered. Nothing is added for
	 * an index outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The list was registered in onCreate, so menuInfo is the adapter's info carrying the
		// long-pressed position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position;
		int index = listPosition + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				// This branch covers downloadable remote tracks that are not yet downloaded;
				// local, non-downloadable and downloaded tracks go to the else branch.
				if (track != null && track.isDownloadable() && !track.isLocal()
						&& !cacheService.isDownloaded(track.getUri())) {
					if (downloadOptionsEnabled) {
						String uri = track.getUri();
						boolean okToDownload = false;
						if (cacheService != null) {
							CacheItemState cache_state = cacheService
									.getStatus(uri);
							// Download is offered unless the track is queued, downloading,
							// downloaded or playing; download-and-play is also hidden while the
							// track is streaming.
							okToDownload = cache_state != CacheItemState.QUEUED
									&& cache_state != CacheItemState.DOWNLOADING
									&& cache_state != CacheItemState.DOWNLOADED
									&& cache_state != CacheItemState.PLAYING;
						}
						if (okToDownload) {
							if (cacheService.getStatus(track
									.getUri()) != CacheItemState.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					String uri = track.getUri();
					boolean downloading = false;
					if (cacheService != null) {
						CacheItemState cache_state = cacheService
								.getStatus(uri);
						downloading = cache_state == CacheItemState.DOWNLOADING;
					}
					if (downloading) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					uri = track.getUri();
					boolean okToStream = false;
					if (cacheService != null) {
						CacheItemState cache_state = cacheService
								.getStatus(uri);
						// Streaming is offered unless the track is already streaming, downloading,
						// downloaded or playing.
						okToStream = cache_state != CacheItemState.STREAMING
								&& cache_state != CacheItemState.DOWNLOADING
								&& cache_state != CacheItemState.DOWNLOADED
								&& cache_state != CacheItemState.PLAYING;
					}
					if (okToStream) {
						menu.add(14, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					boolean isCurrentTrack = false;
					boolean isPlaying = false;
					if (audioService != null && playlist != null) {
						boolean playingPlaylist = playlist
								.matches(audioService.getPlaylist());
						if (playingPlaylist) {
							isCurrentTrack = playlist.isCurrent(index);
						}
					}
					if (isCurrentTrack) {
						if (audioService.isPlaying()) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
					}
					// Stop is offered for the current track while it plays or is paused; pause is
					// offered only while it plays.
					if (isCurrentTrack
							&& (audioService.isPlaying() || audioService.isPaused())) {
						isPlaying = true;
					}
					if (isPlaying) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
					}
					// Rewind needs a position above 0: the live player position for a track in
					// play, or else the progress the cache service has stored for the URI.
					boolean goodRewind;
					if (isPlaying) {
						int millisecs = -1;
						if (audioService != null) {
							millisecs = audioService.getPosition();
						}
						goodRewind = millisecs > 0;
					} else {
						int millisecs = cacheService.getProgress(track
								.getUri());
						goodRewind = millisecs > 0;
					}
					if (goodRewind) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else { // Local or already cached track
					// Play is offered unless this is the current track and the playlist state is
					// Playing; pause appears only while Playing or Preparing, and stop unless
					// Stopped.
					boolean isPlaying = isPlayingPlaylist()
							&& playlist.isCurrent(index);
					PlayerState audioState = playlist.getState();
					if (!isPlaying || audioState != PlayerState.Playing) {
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isPlaying) {
						if (audioState == PlayerState.Playing
								|| audioState == PlayerState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (audioState != PlayerState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						int millisecs = -1;
						if (audioService != null) {
							millisecs = audioService.getPosition();
						}
						boolean goodRewind = millisecs > 0;
						if (goodRewind) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						int millisecs = cacheService.getProgress(track
								.getUri());
						boolean goodRewind = millisecs > 0;
						if (goodRewind) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only when the cache service reports the track as
					// downloaded.
					if (track != null && cacheService.isDownloaded(track.getUri())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates managed dialogs: 0 comes from DialogFactory, 2 shows track info, and 3 is a
	 * cancellable indeterminate progress dialog. Each is created once per id, and onPrepareDialog
	 * fills or starts its content every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			result = DialogFactory.createDialog(this);
			break;
		case 2: { // DIALOG_TRACK_INFO
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept because onPrepareDialog fills it and onSaveInstanceState
			// reads its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			result = (Dialog) new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PodcastClickListener(this))
					.setOnCancelListener(new PodcastCancelListener(this)).create();
			break;
		}
		case 3: // DIALOG_GETTING_TRACK_INFO
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PodcastDialogCancelListener(this));
			break;
		}
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * Inflates the options menu. The share item is kept with a provider whose intent is built now,
	 * so it reflects the state when the menu is created. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner deferred by showRefreshProgress is started once
	 * refreshMenuItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		int groupId = R.menu.podcast_list_options_menu;
		menuInflater.inflate(groupId, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarUtils.addCommonMenuItems(menuInflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata task and drops references to the track, the service and the
	 * background image drawables.
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();
		AudioService theAudioService = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track. The playlist goes through the manager's
	 * static setter and only the index through the intent; CLEAR_TOP reuses an episode screen
	 * already in the task.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int listPosition,
			long id) {
		int index = listPosition + listOffset;
		if (index >= 0) {
			Context pkgContext = Podcast2454.this;
			Class<Podcast2454_Episode> cls = Podcast2454_Episode.class;
			Intent intent = new Intent(pkgContext, cls);
			intent.addFlags(0x04000000); // Intent.FLAG_ACTIVITY_CLEAR_TOP
			intent.putExtra("TRACK_INDEX", index);
			Podcast2454_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(intent);
		}
		super.onListItemClick(listView, v, listPosition, id);
	}

	/**
	 * Handles options items. Refresh saves the list position before expanding, so refreshList can
	 * restore it afterward. The repeat items need a playlist and show no toast. Go to current
	 * track opens the episode screen only when the service plays this playlist with a current
	 * index; otherwise a toast is shown. Items not handled here go to ActionBarUtils and then the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.refresh) {
			saveListPosition();
			expandPlaylist();
			result = true;
		} else {
			if (id == R.id.preferences) {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				result = true;
			} else {
				if (id == R.id.share) {
					Intent intent = createShareIntent();
					startActivity(intent);
					result = true;
				} else {
					if (id == R.id.shuffle_mode_on) {
						PlayOrder newOrder = PlayOrder.SHUFFLE;
					} else {
						if (id == R.id.shuffle_mode_off) {
							PlayOrder newOrder = PlayOrder.SEQUENTIAL;
						} else {
							if (id == R.id.repeat_mode_off) {
								if (playlist != null) {
									setRepeatMode(RepeatMode.OFF, null);
									result = true;
								}
							} else {
								if (id == R.id.repeat_mode_single) {
									if (playlist != null) {
										setRepeatMode(
												RepeatMode.ONE_TRACK,
												null);
										result = true;
									}
								} else {
									if (id == R.id.repeat_mode_all) {
										if (playlist != null) {
											setRepeatMode(
													RepeatMode.ALL_TRACKS,
													null);
											result = true;
										}
									} else {
										if (id == R.id.stop) {
											if (audioService != null) {
												Intent intent = new Intent(
														audioService.getStopAction(),
														null, this,
														audioService.getClass());
												startService(intent);
											}
											result = true;
										} else {
											if (id == R.id.goto_current_track) {
												boolean playingPlaylist = false;
												int index = 0;
												if (playlist != null
														&& audioService != null) {
													playingPlaylist = playlist
															.matches(audioService
																	.getPlaylist());
													index = playlist.getCurrentIndex();
												}
												if (playingPlaylist
														&& index != -1) {
													Context pkgContext = Podcast2454.this;
													Class<Podcast2454_Episode> cls = Podcast2454_Episode.class;
													Intent intent = new Intent(
															pkgContext, cls);
													intent.addFlags(0x04000000); // Intent.FLAG_ACTIVITY_CLEAR_TOP
													intent.putExtra(
															"TRACK_INDEX",
															index);
													Podcast2454_PlaylistManager.setCurrentPlaylist(playlist);
													startActivity(intent);
												} else {
													Toast.makeText(
															Podcast2454.this,
															R.string.no_current_track,
															Toast.LENGTH_LONG)
															.show();
												}
												result = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result || ActionBarUtils.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause, so returning to the screen or reloading the list
	 * restores the scroll.
	 */
	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}

	/**
	 * Dialog 2 is filled from the stored track-info fields, hiding each heading, line and text
	 * trio whose value is empty. Dialog 3 starts the metadata task that suits trackInfoItem and
	 * stores it in currentTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows the track_has_no_title text instead of an empty line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						String message = getString(R.string.track_has_no_title);
						titleText.setText(message);
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted rather than run at once, so it runs
							// later on the UI thread after the new description text is in place.
							Runnable runnable = new Podcast2454ScrollToPositionTask(this, scrollView);
							scrollView.post(runnable);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) { // DIALOG_GETTING_TRACK_INFO
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams are queried remotely by URL. Bundled assets are read through a file
				// descriptor, and other tracks by their URI.
				if (audioItem.getTrackType().isLiveStream()) {
					// Live stream
					trackInfoItem = audioItem;
					ListenerStatsCallback callback = new ListenerStatsCallback(
							this, audioItem);
					RemoteTrackTask metadataTask = new RemoteTrackTask(callback);
					currentTask = metadataTask;
					String url = audioItem.getUri();
					metadataTask.execute(url);
				} else {
					trackInfoItem = audioItem;
					PodcastLoadCallback callback = new PodcastLoadCallback(
							this, audioItem);
					if (audioItem.isAsset()) {
						// Track bundled in the app's assets
						AssetTrackTask metadataTask = new AssetTrackTask(
								callback);
						currentTask = metadataTask;
						String relativePath = audioItem.getUri();
						String path = null;
						// The asset path is the playlist folder plus "/" plus the relative URI;
						// for example, folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3". With
						// no folder, or an empty one, the URI is used alone.
						String audioFolder = playlist != null ? playlist.getFolder() : null;
						if (audioFolder == null || "".equals(audioFolder)) {
							path = relativePath;
						} else {
							path = audioFolder + "/" + relativePath;
						}
						AssetFileDescriptor fd = null;
						try {
							fd = getAssets().openFd(path);
						} catch (IOException e) {
							e.printStackTrace();
							fd = null;
							currentTask = null;
						}
						// If the asset could not be opened, no task runs; the item is cleared and
						// PodcastLoadRunnable is posted to report back for it.
						if (fd != null) {
							metadataTask.execute(fd);
						} else {
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new PodcastLoadRunnable(this,
										audioItem));
							}
						}
					} else {
						// Track is read from its URI
						FileTrackTask metadataTask = new FileTrackTask(callback);
						currentTask = metadataTask;
						String uri = audioItem.getUri();
						metadataTask.execute(uri);
					}
				}
			} else {
				// With no track chosen, an error runnable is posted instead of fetching.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Shows "go to current track" only when the service plays this playlist with a current index
	 * other than -1, matching the check in onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		int id = R.id.goto_current_track;
		MenuItem menuItem = menu.findItem(id);
		if (menuItem != null) {
			boolean playingPlaylist = false;
			int index = 0;
			if (playlist != null && audioService != null) {
				playingPlaylist = playlist
						.matches(audioService.getPlaylist());
				index = playlist.getCurrentIndex();
			}
			boolean enable = playingPlaylist && index != -1;
			menuItem.setVisible(enable);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Coming back to an expandable playlist resyncs with the manager: after an expansion it
	 * expands again, and after a save it reloads the saved file with a one-day age limit. Any
	 * other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.restart();
			PlaylistStatus status = Podcast2454_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					long maxAgeMillis = 24 * 3600 * 1000L; // One day
					loadPlaylist(maxAgeMillis);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it, after the list has had a chance to be filled.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then cleared, so later resumes keep the user's current
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// This runs only when the activity is being recreated for a configuration change; onPause
		// clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll and all track-info dialog state. The track item is written only when set,
	 * so onCreate's null check means no fetch was pending. The scroll offset is read only while
	 * the dialog is shown with its view; otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Selects the action bar section, reads the play mode, and binds the audio and cache services.
	 * It then registers one receiver each for cache, audio, ringtone and playlist-manager
	 * broadcasts. The null checks stop a second registration between an onStart and its onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.selectSection(actionBar, sectionIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		if (!cacheBound && !cacheBindingRequested) {
			cacheBindingRequested = true;
			Intent intent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast2454$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app179977.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast2454$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast2454$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast2454$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
	 * the cache-state task and unbinds the audio service. It then detaches the cache service from
	 * the adapter before unbinding it, unregisters all receivers and clears cached views and the
	 * refresh spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast2454_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		ListAdapter listAdapter = getListAdapter();
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
		// The adapter stops using the cache service as its status provider before that service is
		// unbound.
		if (playlistAdapter != null) {
			playlistAdapter.setStatusProvider((AudioCache) null);
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindingRequested = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Views cached from the layout are dropped so that later lookups find the current views.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdHelper.stop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService theAudioService = audioService;
	}
}
