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
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * List of radio streams with playback controls.
 */
public class Radio6780 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sAutoRefresh = true;
	private static NavigationMenuBuilder sNavigationMenu;
	/**
	 * Context menu group ids
	 */
	private static final int CONTEXT_SET_AS_RINGTONE = 1,
			CONTEXT_SET_AS_NOTIFICATION = 2, CONTEXT_SET_AS_ALARM = 3,
			CONTEXT_SHARE = 4,
			CONTEXT_TRACK_INFO = 6, CONTEXT_POSITION_PLAY = 14,
			CONTEXT_POSITION_RESUME = 15, CONTEXT_POSITION_PAUSE = 16,
			CONTEXT_POSITION_STOP = 17, CONTEXT_POSITION_RESET = 18,
			CONTEXT_DOWNLOAD_START = 11, CONTEXT_DOWNLOAD_START_NOPLAY = 12,
			CONTEXT_DOWNLOAD_CANCEL = 13, CONTEXT_DOWNLOAD_DELETE = 19;
	/**
	 * Dialog ids
	 */
	private static final int DIALOG_PROGRESS = 0, DIALOG_TRACK_INFO = 2,
			DIALOG_GETTING_TRACK_INFO = 3;
	// Index of this section in the navigation list. -1 means we haven't looked
	// it up yet.
	private int sectionIndex = -1;
	/**
	 * Source type preferences
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * Created on first use by showToast and reused afterwards.
	 */
	private Toast toast = null;
	/**
	 * The audio service to which we are bound (or null if unbound).
	 */
	AudioService audioService;
	/**
	 * The audio cache service to which we are bound (or null if unbound).
	 */
	AudioCacheService audioCacheService;
	/**
	 * Indicates whether we have started binding to the audio service.
	 */
	private boolean serviceBinding = false;
	/**
	 * Indicates whether the audio service is bound.
	 */
	boolean serviceBound = false;
	/**
	 * Connection to the playback service
	 */
	private ServiceConnection serviceConnection = new Radio6780PlaybackServiceConnection(
			this);
	/**
	 * Connection to the cache service
	 */
	private ServiceConnection cacheConnection = new Radio6780CacheServiceConnection(
			this);
	/**
	 * Context menu entries for ringtone, notification, alarm and share are offered only when their
	 * flag is true.
	 */
	private boolean ringtoneAllowed = false, notificationAllowed = false,
			alarmAllowed = false, shareAllowed = true, shareEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Receiver for broadcasts from the audio service.
	 */
	private Radio6780$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Receiver for set ringtone results
	 */
	private Radio6780$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * A handler to allow us to post UI stuff
	 */
	private final Handler handler = new Handler();
	/**
	 * Current time text that we update. We save this reference to avoid calling
	 * findViewById() every time.
	 */
	TextView timeCurrent;
	/**
	 * Seek bar for current position in song. We save this reference to avoid
	 * calling findViewById() every time.
	 */
	SeekBar seekBar;
	/**
	 * The play, pause and stop buttons.
	 */
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * The last status text shown in the track title view.
	 */
	String statusText;
	/**
	 * Track title view that we update. Reset to null when the activity is
	 * stopped.
	 */
	private TextView trackTitle;
	/**
	 * The view of the track info dialog.
	 */
	private View trackInfoView;
	/**
	 * Contents of the track info dialog.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * Track info scrollview position
	 */
	int trackInfoScrollY;
	/**
	 * Are we showing track info?
	 */
	boolean showingTrackInfo;
	boolean cacheBound;
	/**
	 * Audio item for which we are getting track info.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Indicates whether the activity is being recreated for a configuration
	 * change.
	 */
	private boolean retainingInstance;
	/**
	 * Task which loads track info.
	 */
	Cancellable trackInfoTask;
	AudioCache backgroundTask;
	/**
	 * Background image view.
	 */
	private ImageView backgroundImageStretchedOrCropped;
	/**
	 * Saved list state to be restored when the app is resumed.
	 */
	private Parcelable listState;
	/**
	 * Offset added to a list position to get the index into the playlist.
	 */
	private int listOffset;
	/**
	 * Audio playlist.
	 */
	Playlist playlist;
	/**
	 * Decides whether there is a refresh action, whether the playlist is saved on stop and whether
	 * it is reloaded on restart.
	 */
	private boolean playlistExpandable;
	/**
	 * Indicates that playback should start the next time the list is set
	 * up.
	 */
	boolean resumePending;
	/**
	 * Receiver for broadcasts from the playlist manager service
	 */
	private Radio6780$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio6780CacheStateCheckTask cacheStateTask;
	/**
	 * Menu item for refresh/save progress spinner
	 */
	private MenuItem refreshItem;
	/**
	 * Indicates whether the refresh menu item should show a progress spinner
	 * once it is available.
	 */
	private boolean refreshSpinning;
	/**
	 * Indicates whether the options menu should have a refresh action.
	 */
	private boolean needRefreshAction;
	/**
	 * The display's rotation when the activity was created.
	 */
	private int rotation = -1;
	/**
	 * Blinks the current time text.
	 */
	ProgressTimer timeBlinker = new ProgressTimer(new Radio6780BlinkRunnable(this));
	/**
	 * Periodically updates the playback position.
	 */
	Runnable positionUpdater = new Radio6780ProgressUpdateTask(this);
	static {
		sNavigationMenu = new NavigationMenuBuilder();
	}

	/**
	 * Formats a playback position as time text.
	 */
	static String formatPosition(int position) {
		return TimeFormatter.formatMillis(position);
	}

	/**
	 * Builds text like "Song (Artist, Album, Year)", leaving out missing parts. For example, title
	 * "Song", artist "A" and year "1999" give "Song (A, 1999)". A shareable URI is appended after
	 * a space.
	 */
	private String getListeningText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			// Without a title the URI is used, with no extra details or second URI; a null item
			// gives an empty string.
			if (text == null || text.length() <= 0) {
				// Oops, no title
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					text = item.getUri();
				} else {
					text = "";
				}
			} else {
				// Add sub information if we have it.
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}

				if (item.hasShareableUri()) {
					// Append the item's URI
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Invokes the service to set the selected item as a ringtone,
	 * notification sound or alarm sound.
	 * 
	 * @param position
	 *            Position in list of selected item
	 * @param type
	 *            Ringtone type
	 */
	private void setAsRingtone(int position, int type) {
		// External storage is checked before anything else, so its message takes precedence over
		// the playlist and item errors.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are rejected before the phone check, so a live stream always
					// gets the live stream message.
					if (item.getTrackType().isLiveStream()) {
						// A live stream cannot be saved as a sound.
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						// Without phone service there is no ringtone to set.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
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
			// Oops, we don't have external storage...
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Starts the playlist manager service to load the playlist.
	 * 
	 * @param age
	 *            Max age in milliseconds.
	 */
	private void loadPlaylist(long age) {
		Intent intent = new Intent(
				"com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.LOAD", null, this,
				Radio6780_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
				"Radio6780_playlist.json");
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}

	/**
	 * Sets or refreshes the list adapter.
	 */
	void refreshListAdapter(ListView list) {
		if (list != null) {
			// The adapter is created once; later calls only swap in the current playlist so the
			// list keeps its views.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.audio_list_row_radio6780);
				setListAdapter(adapter);
			} else {
				// Just refresh the playlist adapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Reads the position written by savePlaybackState. Both default to 0, which puts
				// the first row at the top.
				int idx = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(idx, top);
			}
			// A pending resume starts the first track only when the service is stopped, or paused
			// on another playlist. The flag is cleared whether or not playback starts, but only
			// once both the playlist and the service are available.
			if (resumePending && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService
						.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(0);
				}
				resumePending = false;
			}
		}
	}

	/**
	 * Sets the playlist mode of our playlist and the audio service's playlist
	 * and writes it to the preferences.
	 * 
	 * @param playMode
	 *            The playlist mode.
	 * @param text
	 *            Text to show, or null.
	 */
	private void setPlaylistMode(PlayOrder playMode, String text) {
		Playlist audioPlaylist = null;
		// Both our playlist and the service's playlist are updated so the order takes effect
		// whether or not the service is using ours.
		if (playlist != null) {
			playlist.setPlayOrder(playMode);
		}
		// Set the mode for our audio service's playlist.
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playMode);
		}

		// Write the playlist mode to the preferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app179977.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			// Get a preference editor
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name under the shared activity preferences.
				editor.putString("PLAYLIST_MODE", playMode.name());
				editor.commit();
			}
		}

		// Show the text
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Sets the repeat mode for the player and playlist and writes it to the
	 * preferences.
	 * 
	 * @param repeatMode
	 *            The repeat mode.
	 * @param text
	 *            Text to show, or null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Write the repeat mode to the preferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app179977.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			// Get a preference editor
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name, next to the playlist mode.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Show the text
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Shows a message to the user, reusing a single toast.
	 * 
	 * @param message
	 *            The message text.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			// One toast is reused, so a new message replaces the one showing instead of queuing
			// after it.
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows the play or pause button depending on whether this playlist is
	 * playing.
	 * 
	 * @param isPlaying Indicates whether we are playing.
	 */
	void updatePlayButtons(boolean isPlaying) {
		// The play state counts only when the service is using this playlist, so another playlist
		// playing still shows the play button here.
		boolean playing = isPlaying && isPlaybackActive();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isCachingEnabled() {
		return false;
	}

	/**
	 * Indicates whether the audio cache holds a file for the given URI.
	 */
	static boolean isCached(Radio6780 activity, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing cached file.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts playback by asking the audio service to start.
	 * 
	 * @param index
	 *            Index of track to play.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The playlist's current index is set first, so the selection moves even when no service
		// is bound yet.
		AudioItem current = (AudioItem) getListAdapter().getItem(index);
		if (current != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				audioService.setCacheEnabled(false);
				Intent start = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				start.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);
				startService(start);
				// Clearing the reference makes updatePlaybackUi look the view up again and set it
				// to the service's now-playing text, since it only sets the title when this
				// reference is null.
				trackTitle = null;
				if (!serviceBound) {
					// Bind now
					serviceBinding = true;
					bindService(start, serviceConnection, BIND_AUTO_CREATE);
				} else {
					// We're bound already
					updatePlaybackUi();
				}

			}
		}
	}

	/**
	 * Hands a loaded playlist to the audio service, keeping the service's
	 * current track selected.
	 */
	static void applyLoadedPlaylist(Radio6780 activity, Playlist loaded) {
		if (activity.audioService != null && loaded != null) {
			Playlist current = activity.audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				// When the service is playing some other playlist, the loaded one is handed over
				// only if it matches that playlist; otherwise the method returns and the service
				// keeps what it has. If the service's playlist equals ours, no index remapping is
				// done.
				if (!current.isEqualTo(activity.playlist)) {
					if (!current.matches(loaded)) {
						return;
					}
					// The service's current index is kept when the loaded item at that index
					// matches the service's current item. Otherwise the item is searched for by
					// identity and then by URI, and -1 results when there is no current item or no
					// match.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.matches(loaded.getItem(index),
							activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1) {
								index = loaded.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one past the end of the loaded list, leaves the loaded
					// playlist's own current index unchanged.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The loaded playlist takes the service's state so the list shows the same playing
				// or paused state after the swap.
				loaded.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(loaded);
			activity.audioService.setPlayerType(3);
		}
	}

	/**
	 * Sets the current time text to the indicated value.
	 * 
	 * @param time
	 *            The time text.
	 */
	void setTimeText(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	static boolean isStreamPlayer() {
		return true;
	}

	/**
	 * Returns the human-readable name for the ringtone type.
	 * 
	 * @param type
	 *            Ringtone type. One of RingtoneManager.TYPE_ALARM,
	 *            RingtoneManager.TYPE_NOTIFICATION or
	 *            RingtoneManager.TYPE_RINGTONE.
	 * @return The human-readable name.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			// Any other type throws, so callers must pass one of the three RingtoneManager types.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the track title text to the indicated text.
	 * 
	 * @param text
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(text);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean isTrackInfoCached() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Starts the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio6780_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setPath("Radio6780/radio_playlist_179977_128364_6780")
				.setOrigin(PlaylistOrigin.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			// The playlist is handed over through a static field before the service starts; the
			// intent carries only resource ids and the file name.
			Radio6780_PlaylistManager.setLoadedPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio6780_track_files);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio6780_track_titles);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio6780_track_descriptions);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio6780_track_types);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
					"Radio6780_playlist.json");
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Returns the current play mode. Falls back to our playlist's mode, the
	 * audio service's mode or sequential if none is set.
	 * 
	 * @return The playback mode.
	 */
	final PlayOrder getPlaylistMode() {
		// Our playlist's order wins over the service's; sequential is used only when neither
		// exists.
		PlayOrder playMode = null;
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			} else {
				playMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playMode;
	}

	/**
	 * Saves the list position and the playlist state to the preferences.
	 */
	private void savePlaybackState() {
		int idx = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// The pixel offset of the first visible row keeps a partly scrolled row in place on
		// restore. It is 0 when the list has no children.
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Indicates whether the audio service is using our playlist.
	 * 
	 * @return True if the audio service's playlist is this playlist.
	 */
	final boolean isPlaybackActive() {
		if (audioService != null && playlist != null) {
			return playlist.matches(audioService.getPlaylist());
		}
		return false;
	}

	/**
	 * Stops blinking the current time text and shows it.
	 */
	static void stopBlinking(Radio6780 activity) {
		if (activity.timeBlinker != null && activity.timeCurrent != null) {
			activity.timeBlinker.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns whether the user has phone service.
	 * 
	 * @return True if the user has phone service, false if not.
	 */
	private boolean hasPhoneService() {
		boolean hasService = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasService = false;
			}
		}
		return hasService;
	}

	/**
	 * Creates a new share intent describing what is playing.
	 * 
	 * @return A new share intent.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			// The "no track" placeholder is not shared as a title.
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
            AudioItem currentAudioItem = audioService.getCurrentItem();
            if (currentAudioItem != null && currentAudioItem.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentAudioItem.getUri();
            }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getListeningText(playlist.getCurrentItem());
		}
		// With nothing else to say, the share text names the activity's title.
		if (text.length() == 0) {
			// No title, so we just use the label.
			text = getString(R.string.listening_to,
					ActionBarUtils.getActivityTitle(this, sectionIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Shows the progress spinner in the refresh menu item. If the item is not
	 * there yet, it is shown once the options menu is created.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			// The spinner replaces the refresh icon. The pending flag is cleared because it has
			// now been applied.
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			// The menu is not created yet; onCreateOptionsMenu checks this flag and shows the
			// spinner then. The flag is also kept across recreation.
			refreshSpinning = true;
		}
	}

	/**
	 * Resets the seek bar and the current time text.
	 */
	static void resetPosition(Radio6780 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	/**
	 * Hides the progress spinner in the refresh menu item.
	 */
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also clears a pending request, so a spinner that was never shown will not appear when
		// the menu is created later.
		refreshSpinning = false;
	}

	/**
	 * Refreshes the UI based on whether we are playing.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is only set when the view reference was cleared, so text already set
				// from broadcasts is not overwritten on each refresh.
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// Show the position in the text view.
				int position = audioService.getPosition();
				// A position of -1 means the service has none, and it is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.formatMillis(position));
				} else {
					setTimeText("0:00");
				}
				// Update the current position a second later
				if (audioService.isPlaying() && timeCurrent != null) {
					// Scheduled only while playing and while the time view exists, one second
					// after this refresh.
					timeCurrent.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.SAVE", null,
				this, Radio6780_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
				"Radio6780_playlist.json");
		// The playlist to save is handed over statically before the service is started, because
		// the intent carries only the file name.
		Radio6780_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts blinking the current time text.
	 */
	static void startBlinking(Radio6780 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(3);
					Intent start = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					start.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					start.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 3);
					startService(start);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist it rewinds; otherwise only the local
				// selection moves and the list is redrawn.
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getRewindAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {
				// Same split as previous: skip in the service, or move the local selection
				// manually.
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getSkipAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					// Shuffle is off here so clicking the icon turns it on.
					setPlaylistMode(PlayOrder.SHUFFLE, "Shuffle is on.");
				} else {
					// Shuffle is on here so clicking the icon turns it off.
					setPlaylistMode(PlayOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Switch between repeat modes, showing descriptive
				// messages
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Clicking cycles off, then one track, then all tracks, then off again.
				switch (mode) {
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

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int idx = item.getItemId();
		// An id of -1 is not a list position and goes straight to the superclass.
		if (idx != -1) {
			// Convert the list position to a playlist index
			idx += listOffset;
			switch (item.getGroupId()) {
			// Set as ringtone
			case CONTEXT_SET_AS_RINGTONE:
				if (ringtoneAllowed) {
					setAsRingtone(idx, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			// Set as notification sound
			case CONTEXT_SET_AS_NOTIFICATION:
				if (notificationAllowed) {
					setAsRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			// Set as alarm sound
			case CONTEXT_SET_AS_ALARM:
				if (alarmAllowed) {
					setAsRingtone(idx, RingtoneManager.TYPE_ALARM);
				}
				break;

			// Share item
			case CONTEXT_SHARE:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem current = playlist.getItem(idx);
						if (current != null) {
							String title = getListeningText(current);
							if (title.length() == 0) {
								title = getString(R.string.listening_to,
										ActionBarUtils.getActivityTitle(this, sectionIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Show track info
			case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(idx);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// Download now
			case CONTEXT_DOWNLOAD_START:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(idx);
					// Live streams are never downloaded, even if marked downloadable.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							// Without a bound cache service the download goes through an intent,
							// with the same autoplay choice sent as the AUTOPLAY extra.
							Intent intent = new Intent(
									"com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			// Download without playing
			case CONTEXT_DOWNLOAD_START_NOPLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(idx);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Cancel download pending or in progress
			case CONTEXT_DOWNLOAD_CANCEL:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(idx);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case CONTEXT_POSITION_PLAY:
				// Start playing the selected list item
				playTrack(idx);
				break;

			case CONTEXT_POSITION_RESUME:
				playTrack(idx);
				break;

			case CONTEXT_POSITION_PAUSE:
				if (audioService != null && playlist != null) {
					Playlist checkPlaylist = audioService.getPlaylist();
					boolean isCurrent = playlist.matches(checkPlaylist);
					// Don't do anything unless this is the current track.
					if (isCurrent && playlist.isCurrent(idx)) {
						audioService.setPlayerType(3);
						audioService.setCacheEnabled(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;

			case CONTEXT_POSITION_STOP:
				if (audioService != null && playlist != null) {
					Playlist checkPlaylist = audioService.getPlaylist();
					boolean isCurrent = playlist.matches(checkPlaylist);
					// Don't do anything unless this is the current track.
					if (isCurrent && playlist.isCurrent(idx)) {
						audioService.setPlayerType(3);
						audioService.setCacheEnabled(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;

			case CONTEXT_POSITION_RESET:
				if (audioService != null && playlist != null) {
					boolean updateList = false;
					Playlist checkPlaylist = audioService.getPlaylist();
					boolean isCurrent = playlist.matches(checkPlaylist);
					// The current track is also sought back to 0. Other tracks only reset their
					// cached progress, so the list is redrawn only when the cache service is
					// bound.
					if (isCurrent && playlist.isCurrent(idx)) {
						updateList = true;
						audioService.setPlayerType(3);
						audioService.setCacheEnabled(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(idx), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(idx), 0);
							updateList = true;
						}
					}
					// Update the list if we changed anything.
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Delete download
			case CONTEXT_DOWNLOAD_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(idx);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev128364.app179977.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly and skip the handled flag
				// below.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the music controls.
		ViewStub playControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playControlsStub != null) {
			playControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep the ids from their own layout, which the
			// findViewById calls below depend on.
			playControlsStub.setInflatedId(View.NO_ID);
			View view = playControlsStub.inflate();
			if (view == null) {
				playControlsStub.setVisibility(View.GONE);
			} else {
				// Theme the title
				TextView trackTitle = (TextView) view
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A bad color string leaves the layout's default text color.
					try {
						trackTitle.setTextColor(ColorUtils
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Not a valid color so we use the default.
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (sectionIndex == -1) {
			sectionIndex = ActionBarUtils.getSectionIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarUtils.setupActionBar(actionBar, false, sNavigationMenu.hasParent(this, "list"));
			ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
		}
		ListView list = getListView();
		registerForContextMenu(list);

		// Set the background image.
		backgroundImageStretchedOrCropped = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageStretchedOrCropped != null) {
			ImageLoader.loadImage(backgroundImageStretchedOrCropped,
					getResources(), R.drawable.radio6780_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// ARGB value with alpha 0x7f, about half opaque, so the background image shows through
			// the dark frosting.
			background.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			// Restore the track info dialog
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved pending item means the track info fetch was in progress, which counts as
			// restoring even if the dialog itself was not yet showing.
			restoringTrackInfo = (pendingTrackItem != null) ? true
					: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Make sure we preserve the progress spinner state.
			refreshSpinning = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		resumePending = false;
		// If the manager is already loading, no new load is started. The expandable flag is
		// recomputed only on a fresh start; after recreation the saved value is kept.
		if (!Radio6780_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio6780_track_types, R.array.Radio6780_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// If we are showing track info then we do not refresh
				// the playlist.
				loadPlaylist((showingTrackInfo || restoringTrackInfo) ? 0L
						: 86400000L);
			} else {
				// We have a fixed (and possibly empty) playlist.
				playlist = new PlaylistExpander(this)
						.setPath("Radio6780/radio_playlist_179977_128364_6780")
						.addTracks(this, R.array.Radio6780_track_files,
								R.array.Radio6780_track_titles, R.array.Radio6780_track_descriptions,
								R.array.Radio6780_track_types).setOrigin(PlaylistOrigin.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();
				refreshListAdapter(list);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio6780_track_types, R.array.Radio6780_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio6780_PlaylistManager.isExpanding(this)) {
				// Make sure we show the progress.
				showRefreshSpinner();
			}
		}

		// Volume keys control the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);

		AppTracker.start(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation at creation is stored; it stays -1 if no display is returned.
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Same position-to-index conversion as for the selected item. An invalid index returns
		// before any menu item is added, so no menu entries are offered for rows outside the
		// playlist.
		int idx = info.position + listOffset;
		if (playlist == null || !playlist.isValidIndex(idx)) {
			// No playlist or selected item is not a playlist item
			return;
		}
		AudioItem current = playlist.getItem(idx);
		if (current != null) {
			menu.setHeaderTitle(current.getTitle());
			menu.add(CONTEXT_TRACK_INFO, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// Ringtones are only offered when we have phone service.
		if (ringtoneAllowed && hasPhoneService()) {
			menu.add(CONTEXT_SET_AS_RINGTONE, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed) {
			menu.add(CONTEXT_SET_AS_NOTIFICATION, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(CONTEXT_SET_AS_ALARM, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(CONTEXT_SHARE, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog goes to a listener bound to this activity.
			progress.setOnCancelListener(new Radio6780CancelTaskDialogListener(
					this));
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio6780ResetFlagOnClickListener(this))
					.setOnCancelListener(
							new Radio6780ResetFlagOnCancelListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it describes what was playing at
		// that time.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent share = createShareIntent();
				provider.setShareIntent(share);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarUtils.addCommonMenuItems(inflater, menu, false);
		// The refresh item is only kept when a refresh action is needed, and a spinner requested
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			// Cancels a track info fetch still running so its callback does not reach this
			// destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		// Release all of our private objects
		this.audioService = null;

		if (backgroundImageStretchedOrCropped != null) {
			backgroundImageStretchedOrCropped.setImageDrawable(null);
			backgroundImageStretchedOrCropped.setBackgroundDrawable(null);
			backgroundImageStretchedOrCropped = null;
		}
	}

	@Override
	protected void onListItemClick(ListView parent, View item, int position, long id) {
		// Start playback of the selected track.
		int idx = position + listOffset;
		// A negative playlist index is ignored.
		if (idx >= 0) {
			playTrack(idx);
		}
		super.onListItemClick(parent, item, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				// Tell the audio service to stop
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.refresh:
			handled = true;
			// Save the current playback state and refresh the list.
			savePlaybackState();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			handled = false;
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			handled = false;
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Items not handled above fall through to the common action bar items and then to the
		// superclass.
		if (handled || ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();
		// The list position and playlist state are written to the preferences on every pause so
		// refreshListAdapter can restore them.
		savePlaybackState();
		// Reset on each pause; it is only set true again when onRetainNonConfigurationInstance
		// runs.
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section is hidden, together with its heading and divider line, when its text is
		// null or empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = null;
					View line = null;
					TextView text = null;
					// Artist
					heading = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Shoutcast title
					heading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Description
					heading = trackInfoView
							.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							ScrollView scroll = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroll != null) {
								// The scroll is posted rather than run now, so it executes after
								// the current pass, once the description text has been set.
								scroll.post(new Radio6780ScrollToPositionTask(
										this, scroll));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// A null pending item means there is nothing to fetch, and the error task is posted
			// instead.
			if (pendingTrackItem != null) {
				AudioItem audioItem = pendingTrackItem;
				// Live streams are queried remotely by URI. Other items are read from an asset or
				// a file.
				if (audioItem.getTrackType().isLiveStream()) {
					pendingTrackItem = audioItem;
					Radio6780StreamInfoCallback callback = new Radio6780StreamInfoCallback(
							this, audioItem);
					RemoteTrackTask remoteTask = new RemoteTrackTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[]{audioItem.getUri()});
				} else {
					pendingTrackItem = audioItem;
					TrackDetailsCallback callback = new TrackDetailsCallback(
							this, audioItem);
					if (audioItem.isAsset()) {
						trackInfoTask = new AssetTrackTask(callback);
						try {
							String uri = audioItem.getUri();
							String audioFolder = playlist != null ? playlist
									.getFolder() : null;
							// With an empty or null folder the URI is used as an asset path as is;
							// otherwise it is prefixed, for example folder "radio" and URI "a.mp3"
							// give "radio/a.mp3".
							if (audioFolder == null
									|| "".equals(audioFolder)) {
								// The URI is a path relative to the assets folder
							} else {
								// The URI is relative to a folder under assets.
								StringBuilder builder = new StringBuilder();
								builder.append(audioFolder).append('/')
										.append(uri);
								uri = builder.toString();
							}
							AssetFileDescriptor afd = getAssets()
									.openFd(uri);
							((AssetTrackTask) trackInfoTask).execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							// On a failed open the task and pending item are cleared so a later
							// save does not restore a fetch that never ran, and the reset task is
							// posted to tell the user.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							// Tell the user
							if (handler != null) {
								handler.post(new Radio6780ResetTrackInfoTask(this,
										audioItem));
							}
						}
					} else {
						trackInfoTask = new FileTrackTask(callback);
						((FileTrackTask) trackInfoTask).execute(new String[]{audioItem
								.getUri()});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Radio6780TrackInfoErrorTask(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart: an expanded status expands again,
		// and a saved one reloads with the 24 hour max age.
		if (playlistExpandable) {
			AdHelper.restart();
			PlaylistStatus status = Radio6780_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept here and applied once in onResume, which clears it afterwards.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore the saved list state.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save the ListView state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Save track info dialog stuff
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				// Save the scroll view position
				View scroll = trackInfoView
						.findViewById(R.id.scrollview);
				if (scroll != null) {
					// Only read while the dialog is showing. Otherwise the last stored value of
					// trackInfoScrollY is not written.
					trackInfoScrollY = scroll.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY",
							trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				refreshSpinning);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		ActionBarUtils.selectSection(getSupportActionBar(),sectionIndex);
		// Get the source type, which can change in settings.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Bind the audio service here, if we're not already bound.
        if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
			Intent intent = new Intent(
            		"com.mivorio.dev128364.app179977.audio.action.START",
            		null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
		// Register the receiver for broadcasts from the audio service.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED");
			// New display text notification
			intentFilter.addAction("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED");
			// Periodic position notification when playing music
			intentFilter.addAction("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED");
			// Changed track notification
			intentFilter.addAction("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED");
			// Error notification
			intentFilter.addAction("com.mivorio.dev128364.app179977.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio6780$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio6780$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		// Register the playlist manager service receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio6780$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Refreshes buttons and time now, in case the service was already bound.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Save the current playlist
		if (playlistExpandable && !Radio6780_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbind the audio service, if we are bound.
		if (serviceBound) {
			// Only a completed bind is undone here. Both flags are reset so the next onStart binds
			// again.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// Release the audio service receiver
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		// Release the playlist manager service receiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Release the references to the music controls.
		trackTitle = null;
		seekBar = null;
		hideRefreshSpinner();
		AdHelper.stop();
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
