/*
 * Shows one podcast's episodes as a list and lets the user play, download, share or inspect them
 * through two bound services, an audio player and an audio cache. The playlist is either built
 * straight from string-array resources or, when expandable, loaded, expanded and saved by a
 * separate playlist-manager service whose results come back as broadcasts. Playlists reach that
 * manager and the episode screen through the static
 * Podcast2452_PlaylistManager.setCurrentPlaylist, while the intents carry only file names,
 * resource ids or an index. onStart binds both services and registers four receivers, and onStop
 * undoes each of those steps, so most methods check audioService and audioCacheService for null
 * before use. List scroll position, player state and repeat mode are kept in shared preferences,
 * while dialog text and refresh-progress flags survive rotation through the saved-instance bundle.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class Podcast2452 extends SherlockListActivity implements OnClickListener {
	/**
	 * Path given to PlaylistExpander.setPath each time a playlist is built here, both from
	 * resources in onCreate and as the descriptor in expandPlaylist.
	 */
	private static final String PLAYLIST_NAME = "Podcast2452/podcast_playlist_179977_128364_2452";
	/**
	 * File the playlist manager loads from and saves to; the load, expand and save intents all
	 * pass this one constant, so changing it moves all three together.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast2452_playlist.json";
	private static final String EPISODE_ACTIVITY_CLASS_NAME = "com.mivorio.dev128364.app179977.Podcast2452_Episode";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), the normal maximum age passed with a load
	 * request; onCreate passes 0 instead while a track-info dialog is being restored.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * ARGB value for setBackgroundColor; the top byte 0x7F is the alpha, so the dark grey lets the
	 * background partly show through.
	 */
	private static final int FROSTING_COLOR = 0x7F333333;

	/**
	 * Ids for showDialog; onCreateDialog and onPrepareDialog both switch on them, so each must
	 * stay distinct.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * -1 means not yet known; onCreate then fills it from ActionBarUtils, and it later selects the
	 * navigation section and supplies the fallback share title.
	 */
	int sectionIndex = -1;

	/**
	 * Keys in this activity's own preferences: savePlaybackState writes all four, and refreshList
	 * reads the two list keys back to restore scrolling.
	 */
	private final static String PREF_LIST_FIRST_VISIBLE_ITEM = "listIndex";
	private final static String PREF_LIST_SCROLL = "listTop";
	private final static String PREF_PLAYER_STATE = "playerState";
	private final static String PREF_CURRENT_TRACK = "currentTrack";
	/**
	 * Written by setRepeatMode into a named preferences file rather than the activity's own, as
	 * the enum constant's name.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Keys for the saved-instance bundle; onSaveInstanceState and onCreate must agree on the key
	 * for each value or it is lost across rotation.
	 */
	private final static String SAVED_STATUS_TEXT = "StatusText";
	private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String PROGRESS_ACTIVE = "StartProgressWhenActionReady";
	private final static String REFRESH_ACTION_REQUIRED = "NeedRefreshAction";
	private final static String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private final static String LIST_SAVED_STATE = "listState";
	
	/**
	 * When false, onCreateContextMenu offers no download entries; being static, it is shared by
	 * every instance of this activity.
	 */
	static boolean autoCacheEnabled = true;
	private static NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();

	/**
	 * Cache-refresh task from startRefreshCacheTask; onStop cancels it and drops the reference.
	 */
	Podcast2452RefreshCacheTask cacheStateTask;
    /** Playlist shown in the list and handed to the service */
	Playlist playlist;
    AudioCache pendingLoader;
    /**
     * Metadata lookup started by onPrepareDialog for the track-info progress dialog; onDestroy
     * cancels it if it is still set.
     */
    Cancellable pendingTask;
    /**
     * List view state captured by onRestoreInstanceState and applied once in onResume, which then
     * clears it.
     */
    private Parcelable savedListState;
	/**
	 * Whether tracks come through the playlist manager rather than plain resource arrays; it gates
	 * loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Refresh action-bar item, or null while the options menu is not built or has no refresh
	 * entry; showRefreshProgress swaps its view for a spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was asked for before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show it once the item is created.
	 */
	private boolean progressActive;
	/**
	 * Whether the options menu keeps its refresh entry; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Last text passed to setStatusText, saved across rotation and shown again by onCreate.
	 */
	private String statusText;
    /** The actual audio player service */
    AudioService audioService;
	/**
	 * Added to a list position to get a playlist index in the context-menu and list-click
	 * handlers.
	 */
	private int listOffset;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Guards for the ringtone, notification and alarm context actions; each of those groups acts
	 * only when its flag is true.
	 */
	private boolean canSetRingtone = false, canSetNotificationSound = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
    /**
     * Track whose details the info dialog is fetching; saved across rotation, and cleared when its
     * asset cannot be opened or the activity is destroyed.
     */
    AudioItem infoItem;
    /**
     * True while the track-info dialog is on screen; onCreate also uses it to decide how fresh a
     * playlist load must be.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's scroll view, read in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Text that onPrepareDialog places in the info dialog; a null or empty value hides that
     * field's heading, divider and text.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    private boolean shareMenuEnabled = false;
    private ImageView frostingImage;
    /**
     * Cleared in onStop along with trackTitleView.
     */
    SeekBar seekBar;
    /**
     * Looked up once by setCurrentTimeText and then reused.
     */
    TextView timeCurrentView;
    /**
     * bindService and unbindService must receive the same connection object, so each connection is
     * created once per activity and kept in a field.
     */
    private ServiceConnection playerConnection = new Podcast2452ServiceConnection(this);
	/**
	 * cacheBinding stops onStart from binding a second time while a bind is pending; onStop clears
	 * both flags after unbinding.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	private ServiceConnection cacheConnection = new Podcast2452CacheServiceConnection(this);
	AudioCacheService audioCacheService;
	private Podcast2452$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * When set, the next refreshList that finds both a playlist and a bound player may start track
	 * 0; onCreate clears it.
	 */
	boolean restorePending;
	private ProgressTimer blinkTimer = new ProgressTimer(new Podcast2452BlinkRunnable(this));
	private Podcast2452$AudioServiceReceiver audioServiceReceiver;
	private Podcast2452$SetRingtoneReceiver ringtoneReceiver;
	private Podcast2452$PlaylistManagerReceiver playlistReceiver;
	/**
	 * playerBindRequested is set the moment bindService is called, so startPlayerService and
	 * playTrack do not bind again before the connection reports back; onStop clears both.
	 */
	boolean playerBound = false;
	private boolean playerBindRequested = false;
	private TextView trackTitleView;
	/**
	 * One toast reused by setRepeatMode, so repeated taps change its text instead of creating a
	 * new toast each time.
	 */
	private Toast toast = null;
	private PlayerType playMode = PlayerType.STREAM;
	/**
	 * Handler created with the activity, used by onPrepareDialog to post follow-up work rather
	 * than run it inside the dialog callback.
	 */
	private final Handler uiHandler = new Handler();
	/** Display rotation read when the activity is created. */
	private int lastRotation = -1;
	private View trackInfoView;
	boolean blinkVisible = false;

	Runnable progressRunnable = new ProgressUpdater(this);

	/**
	 * Static helper that formats a millisecond value through TimeFormatter.
	 */
	static String formatTime(int time) {
		return TimeFormatter.formatMillis(time);
	}

	/**
	 * Builds the share text: the title, then in parentheses whichever of album, artist and a
	 * parsed date are non-empty, joined by commas, then a space and the URI. Without a title only
	 * the URI is used, and a null item gives an empty string. Example: title "Ep 1", no album,
	 * artist "Host", no date, URI "u" gives "Ep 1 (Host) u", which is then passed to the
	 * listening_to format string.
	 */
	private String describeTrack(AudioItem item) {
		String description = "";
		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getPubDate();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				// A date counts only if DateParser can parse it, so an unparsable string is left
				// out rather than printed raw.
				boolean hasYear = (year != null && year.length() > 0 && DateParser.parse(year) != null);
				if (hasAlbum || hasArtist || hasYear) {
					description = trackTitle + " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							// Abbreviated date with no time of day, formatted for the device
							// locale by DateUtils.
							description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (hasArtist) {
							description += artist;
							if (hasYear) {
								description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						} else {
							if (hasYear) {
								description += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						}
					}
					description += ")";
				} else {
					description = trackTitle;
				}
				// Separates the title part from the URI that follows.
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			} else {
				// No title: the URI alone is used, and the description stays empty if the URI is
				// missing too.
				String trackName = item.getUri();
				if (trackName != null && trackName.length() > 0) {
					description = item.getUri();
				}
			}
		}
		// Even an empty description is wrapped in the listening_to string here.
		return getString(R.string.listening_to, description);
	}

	/**
     * Sends an intent to the SetRingtoneService to set a sound.
     * 
     * @param trackIndex ID of the track to use
     * @param type one of the <code>RingtoneManager.TYPE_*</code> constants
     */
	private void setAsSound(int trackIndex, int type) {
    	// Checks, in order, mounted external storage, a playlist, a valid index, a non-live track
    	// and, for ringtones, telephony; each failed check shows its own toast. The sound itself
    	// is set later by SetRingtoneService, whose RINGTONE_SET or ERROR broadcasts reach
    	// ringtoneReceiver.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		AudioItem item = null;
    		if (playlist != null) {
    			if (playlist.isValidIndex(trackIndex)) {
    				item = playlist.getItem(trackIndex);
    			}
    			if (item != null) {
    				if (item.getTrackType().isLiveStream()) {
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
    				} else {
						boolean telephonyAvailable = true;
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A null TelephonyManager counts as telephony present; only
						// PHONE_TYPE_NONE blocks the ringtone case.
						if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							telephonyAvailable = false;
						}
						// Notification and alarm sounds are still allowed on devices without
						// telephony.
						if (telephonyAvailable || type != RingtoneManager.TYPE_RINGTONE) {
		    				Intent rtIntent = new Intent(this, SetRingtoneService.class); 
		    				rtIntent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_ITEM", item); 
		    				// The playlist folder goes with the item, matching onPrepareDialog,
		    				// where asset paths are prefixed with that folder.
		    				rtIntent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); 
		    				rtIntent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_TYPE", type);
		    				startService(rtIntent);
	    				} else {
	    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    				}
    				}
    				
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	} else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * The result arrives later as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast to
	 * playlistReceiver, so nothing here changes the list directly.
	 */
	private void startPlaylistLoad(long maxAgeMS) {
		Intent playlistIntent = new Intent("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.LOAD", null, this, Podcast2452_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
		startService(playlistIntent);
	}

	void refreshList(ListView lv) {
		if (lv != null) {
			// The first call creates the adapter; later calls keep it and only swap in the current
			// playlist and, when bound, the cache service as status provider.
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast2452));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setStatusProvider(audioCacheService);
					}
				}
			}
			// Restores the scroll written by savePlaybackState; with nothing saved both values
			// default to 0, which shows the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(PREF_LIST_FIRST_VISIBLE_ITEM, 0);
				int listTop = prefs.getInt(PREF_LIST_SCROLL, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Starts the first track when the player is stopped, or paused on a different
			// playlist; the flag is then cleared, so one request leads to at most one start.
			if (restorePending && playlist != null && audioService != null) {
				boolean isCurrentTrackPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentTrackPlaying)) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

    /**
     * Sets the repeat mode of the player.  If we have a service instance, it is 
     * set there as well as in the <code>Playlist</code> itself.
     * 
     * @param repeatModeVal <code>RepeatMode.OFF</code> for no repeats, 
     * <code>RepeatMode.ALL_TRACKS</code> to repeat the entire playlist, or 
     * <code>RepeatMode.ONE_TRACK</code> to repeat only the current track
     * @param toastText Text to show in a toast when the repeat mode is set.  If
     * <code>null</code> or zero-length, no toast will be shown indicating that
     * the repeat mode has changed.
     */
	private void setRepeatMode(RepeatMode repeatModeVal, String toastText) {
		// The mode goes to the service and the playlist only when each exists, but it is saved to
		// preferences in every case.
		if (audioService != null) {
			audioService.setRepeatMode(repeatModeVal);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatModeVal);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app179977.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name, so renaming a RepeatMode constant would stop a saved value
				// from being read back; commit writes before returning.
				editor.putString(PREF_REPEAT_MODE, repeatModeVal.name());
				editor.commit();
			}
		}
		// A null or empty text skips the toast, which is how the options-menu handlers change the
		// mode silently.
		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	/**
	 * Both updates the remembered text and the on-screen title; the view lookup is cached, and
	 * playTrack and onStop reset it so the next call finds the view again.
	 */
	void setStatusText(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file the cache maps
	 * it to exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

    /**
     * Gets the <code>AudioItem</code> at the given index, and starts the 
     * service to play it.  If the service was not previously running, it will 
     * be started and bound to.  
     * 
     * @param index Index of the track to be played
     */
	@SuppressWarnings("deprecation")
	final void playTrack(int index) {
		if (playlist != null) {
			// The playlist's current index moves even when no player is bound, so the selection
			// changes although nothing is played.
			playlist.setCurrentIndex(index);
		}
		// The item is fetched through the adapter at the same index as the playlist, so the
		// adapter must list the playlist's tracks in the same order.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setCacheEnabled(true);
			// Addressed to the service's own class with its play action, so the command reaches
			// the bound player.
			Intent trackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			trackIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);
			// Restore the last playback position.
			if (audioCacheService != null) {
				// A negative value means no saved position; zero is still sent, so such a track
				// restarts from the beginning. Example: a saved 90000 adds SEEK_TO 90000 to the
				// intent.
				int lastPosition = audioCacheService.getProgress(item.getUri());
				if (lastPosition >= 0) {
					trackIntent.putExtra("com.mivorio.dev128364.app179977.extra.SEEK_TO", lastPosition);
				}
			}
			startService(trackIntent);
			// Forces setStatusText to look up the title view again.
			trackTitleView = null;
			if (!playerBound) {
				playerBindRequested = true;
				// Binds with the same intent used to start the service, only when no bind is
				// already in progress.
				bindService(trackIntent, playerConnection, Context.BIND_AUTO_CREATE);				
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the service's
	 * current track selected in it.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// With no service playlist the index and state steps are skipped and newPlaylist is
			// simply handed over.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// If the service already holds this activity's playlist only the player state is
				// copied; otherwise newPlaylist must match the service's playlist or the method
				// returns without touching the service.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Keeps the service's index when newPlaylist has the same item there;
					// otherwise it searches by item, then by URI. Example: the current track sat
					// at 3, a refresh put a new episode in front, so the check at 3 fails and
					// indexOf returns 4.
					if (index == -1 || !AudioItem.matches(newPlaylist.getItem(index), audioService.getCurrentItem())) {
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
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the player state so the list reflects what the service is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(2);
		}
	}

	/**
	 * Given one of the <code>RingtoneManager.TYPE_*</code> type constants, 
	 * returns the lower-case name of that type.
	 * 
	 * @param type One of the <code>RingtoneManager.TYPE_*</code> type constants
	 * @return Lower-case name of the given type
	 */
	private String soundTypeName(int type) {
		String result = "";
		// Any other value throws IllegalArgumentException; the callers here pass only the three
		// RingtoneManager constants.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast2452_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this); 
		// The descriptor carries path, order, repeat mode and owner but no tracks; the tracks come
		// from the resource ids in the intent and the descriptor travels by the static setter.
		Playlist pl2 = expander.setPath(PLAYLIST_NAME).setOrigin(PlaylistOrigin.MANUAL).setPlayOrder(currentShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(EPISODE_ACTIVITY_CLASS_NAME).build();
		if (pl2 != null) {
			Podcast2452_PlaylistManager.setCurrentPlaylist(pl2);
			playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2452_track_files);
			playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2452_track_titles);
			playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2452_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2452_track_types);
			playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Tells the manager to write the expanded playlist to PLAYLIST_FILENAME as well.
			playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			// The spinner stays until hideRefreshProgress runs, which onStop does among others.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// On failure the list is redrawn from the current, unchanged playlist.
			refreshList(getListView());
		}
	}

	final PlayOrder currentShuffleMode() {
		// Takes the playlist's order first, then the player's, and falls back to SEQUENTIAL when
		// neither exists.
		PlayOrder sm = null;
		if (sm == null) {
			if (playlist != null) {
				sm = playlist.getPlayOrder();
			} else if (audioService != null) {
				sm = audioService.getPlayOrder();
			} else {
				sm = PlayOrder.SEQUENTIAL;
			}
		}
		return sm;
	}

	private void savePlaybackState() {
		// Saves the first visible row and its top offset in pixels, which is negative when that
		// row is partly scrolled off. Example: row 5 first with 20 px hidden saves 5 and -20, and
		// refreshList's setSelectionFromTop(5, -20) restores the same view.
		int playlistIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int playlistOffset = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_FIRST_VISIBLE_ITEM, playlistIndex);
				editor.putInt(PREF_LIST_SCROLL, playlistOffset);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getState().name());
					// The current index may be -1, which other code here treats as no current
					// track.
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	void setCurrentTimeText(String text) {
		// The view is looked up once and then reused.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	final boolean isCurrentTrackPlaying() {
		// True whenever the service holds a playlist matching this one, whether it is playing,
		// paused or stopped.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private Intent createShareIntent() {
		String description = "";
		// Prefers what the player reports, then the playlist's current track, then the activity
		// title, in that order.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String stationName = audioService.getNowPlayingText();
			// Now-playing text equal to the no_track string is skipped, so the share text is not
			// built from that placeholder.
			if (stationName != null && stationName.length() > 0 && ! stationName.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, stationName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeTrack(playlist.getCurrentItem());
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarUtils.getActivityTitle(this, sectionIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// With no refresh item yet, the request is remembered in progressActive and
		// onCreateOptionsMenu shows the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a remembered request, so a menu built later shows no spinner.
		progressActive = false;
	}

	void startRefreshCacheTask() {
		// Each call replaces the reference, so onStop cancels only the latest task.
		cacheStateTask = new Podcast2452RefreshCacheTask(this);
		if (cacheStateTask != null) {
			cacheStateTask.execute();
		}
	}

	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.SAVE", null, this, Podcast2452_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager reads the playlist through the static setter; the intent carries only the
		// file name.
		Podcast2452_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}
	
	final void startPlayerService() {
		// Binds without startService; BIND_AUTO_CREATE creates the service for the binding, while
		// playTrack and the transport buttons start it with commands.
		if (!playerBound && !playerBindRequested) {
			playerBindRequested = true;
			Intent playerIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.START", null, this, AudioService.class);
			playerIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
			bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Lets AdHelper see the back press before the activity handles it.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent trackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist, track 0 is requested.
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					trackIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", trackIndex);
					trackIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
					startService(trackIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the player holds this playlist the command goes to it; otherwise only the
				// local selection moves and the list is redrawn.
				if (isCurrentTrackPlaying()) {
					Intent prevIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isCurrentTrackPlaying()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Flips between SEQUENTIAL and SHUFFLE on the playlist only; the player is not
				// told here.
				PlayOrder sm = currentShuffleMode();
				if (sm == PlayOrder.SEQUENTIAL) {
					sm = PlayOrder.SHUFFLE;
				} else {
					sm = PlayOrder.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setPlayOrder(sm);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF with a toast each step;
				// with no playlist it starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); 
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); 
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); 
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int menuId = item.getItemId();
		// An item id of -1 means the item was not created here, so the base class handles it.
		if (menuId != -1) {
			// Item ids are list positions set in onCreateContextMenu. Example: position 3 with
			// listOffset 0 acts on track 3.
			int trackIndex = menuId + listOffset;
			switch(item.getGroupId()) {
			case 1:
				if (canSetRingtone) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotificationSound) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarm) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Shares the long-pressed track via describeTrack, not the track now playing.
				if (canShare) {
					Intent shareIntent = null; 
					if (playlist != null) {
	    				AudioItem track = playlist.getItem(trackIndex);
		    			if (track != null) {
		    				String description = describeTrack(track);
		    				if (description.length() == 0) {
		    					description = getString(R.string.listening_to, ActionBarUtils.getActivityTitle(this, sectionIndex));
		    				}
		    				shareIntent = new Intent(Intent.ACTION_SEND);
		    				shareIntent.setType("text/plain");
		    				shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		    			} else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Storing the item and showing the progress dialog makes onPrepareDialog
						// start the metadata lookup.
						infoItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					// Download and play: only for downloadable, non-live tracks; if the cache
					// service is unbound a DOWNLOAD intent with AUTOPLAY true is started instead.
					if (track != null && track.isDownloadable() && ! track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", track.getUri());
							downloadIntent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					// Same as download and play except autoplay is false in both paths.
					if (track != null && track.isDownloadable() && ! track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", track.getUri());
							downloadIntent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it the choice does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				// Stream and Play both go through playTrack; they differ only in when
				// onCreateContextMenu offers them.
				playTrack(trackIndex);
				break;
			case 15:
				playTrack(trackIndex);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and Stop act only when this row is the current track of the player's
					// playlist; otherwise they are ignored.
					boolean thisIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					if (thisIsPlaying) {
						audioService.setPlayerType(2);
						audioService.setCacheEnabled(true);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean thisIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					if (thisIsPlaying) {
						audioService.setPlayerType(2);
						audioService.setCacheEnabled(true);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean thisIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					// If this track is playing, the player seeks to 0 and the saved progress is
					// reset; otherwise only the saved progress is reset, which needs the cache
					// service. Either way the list is redrawn so the row's progress updates.
					boolean progressReset = false;
					if (thisIsPlaying) {
						audioService.setPlayerType(2);
						audioService.setCacheEnabled(true);
						audioService.seekTo(0);
						progressReset = true;
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							progressReset = true;
						}
					}
					if (progressReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// Deletes the cached copy through the bound service, or with a DELETE
						// intent when it is unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteFile(track.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", track.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Kept if already known; otherwise read from ActionBarUtils once.
        if (sectionIndex == -1) {
			sectionIndex = ActionBarUtils.getSectionIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
        	// The last flag comes from navigationMenu.hasParent for the "list" key.
        	ActionBarUtils.setupActionBar(actionBar, false, navigationMenu.hasParent(this, "list"));
        	ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
        }

        ListView listView = getListView(); 
        // Long presses on rows then call onCreateContextMenu.
        registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(FROSTING_COLOR);
		}
		
        boolean infoRequested = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
        	infoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
        	// A pending lookup or an open dialog both count as info requested, which forces a zero
        	// max age on the load below.
        	infoRequested = infoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
			if (statusText != null) {
				setStatusText(statusText);
			}
		    progressActive = savedInstanceState.getBoolean(PROGRESS_ACTIVE);
		    needRefreshAction = savedInstanceState.getBoolean(REFRESH_ACTION_REQUIRED);
		    playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		}
		
		// Cleared before loading so no auto-start is left over from an earlier state.
		restorePending = false;
		// Not already loading: expandable playlists go to the manager, while others are built at
		// once from the four resource arrays and shown straight away.
		if (! Podcast2452_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2452_track_types, R.array.Podcast2452_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				startPlaylistLoad(showingTrackInfo || infoRequested ? 0L : PLAYLIST_MAX_AGE_MILLISECS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this); 
				playlist = expander.setPath(PLAYLIST_NAME).addTracks(this, R.array.Podcast2452_track_files, R.array.Podcast2452_track_titles,
						R.array.Podcast2452_track_descriptions, R.array.Podcast2452_track_types).setOrigin(PlaylistOrigin.MANUAL).setPlayOrder(currentShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(EPISODE_ACTIVITY_CLASS_NAME).build();
				refreshList(listView);
			}
		} else {
			// A load is already running: a fresh launch recomputes expandability, while a rotation
			// keeps the saved flags, and the spinner is shown if the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2452_track_types, R.array.Podcast2452_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast2452_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Set volume control to control audio stream instead of ringer volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	AdHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
    	
		AppTracker.start(this);
        
        // Rotation is read from the default display when the activity is created.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// List position plus offset gives the playlist index; an invalid index produces an empty
		// menu.
		int trackIndex = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only the share entry can be offered.
			if (audioCacheService != null) {
				// Download options are offered for streamable tracks that are neither local nor cached.
				if (item != null && item.isDownloadable() && ! item.isLocal() && ! audioCacheService.isDownloaded(item.getUri())) {
					if (autoCacheEnabled) {
						String url = item.getUri();
						CacheItemState cacheState;
						// Download entries are offered unless the track is queued, downloading,
						// downloaded or playing; download and play is also left out while it is
						// streaming.
						boolean itemAddable = (audioCacheService != null && 
								((cacheState = audioCacheService.getStatus(url)) != CacheItemState.QUEUED && 
								 cacheState != CacheItemState.DOWNLOADING && cacheState != CacheItemState.DOWNLOADED &&
								 cacheState !=  CacheItemState.PLAYING));
						if (itemAddable) {
							if (audioCacheService.getStatus(item.getUri()) != CacheItemState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String url = item.getUri(); 
					// Cancel is offered only while this track is downloading.
					boolean isDownloading = (audioCacheService != null && audioCacheService.getStatus(url) == CacheItemState.DOWNLOADING);
					if (isDownloading) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					url = item.getUri();
					CacheItemState state; 
					// Stream is offered unless the track is streaming, downloading, downloaded or
					// playing.
					boolean streamable = (audioCacheService != null && 
							((state = audioCacheService.getStatus(url)) != CacheItemState.STREAMING &&
							state != CacheItemState.DOWNLOADING && state != CacheItemState.DOWNLOADED  && 
							state != CacheItemState.PLAYING));
					if (streamable) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}

					// Transport entries apply only when the player holds this playlist and this
					// row is its current track.
					boolean controlsEnabled = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					if (controlsEnabled && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (controlsEnabled && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Local, downloaded or non-downloadable tracks get play controls instead of
					// download ones.
					boolean controlsEnabled = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(trackIndex);
					PlayerState playerState = playlist.getState();
					// Play is hidden only when this row is current and the playlist state is
					// Playing.
					if (!controlsEnabled || playerState != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (controlsEnabled) {
						// Pause is shown while playing or preparing, and Stop in any state but
						// Stopped.
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for tracks the cache reports as downloaded.
					if (item != null && audioCacheService.isDownloaded(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.createDialog(this);
			break;
        case DIALOG_TRACK_INFO:
        	// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        	// read its scroll position.
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
        	    .setTitle(R.string.track_info_dialog_title)
        	    .setView(trackInfoView)
        	    .setPositiveButton(android.R.string.ok, new DismissListener(this))
        	    .setOnCancelListener(new CancelListener(this))
        	    .create();
            break;
		case DIALOG_TRACK_INFO_PROGRESS:
			// Built once; onPrepareDialog runs on each show and starts a fresh lookup.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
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
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share provider is given a share intent built now, from the current player or
		// playlist state.
		if (shareMenuEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenu.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$

				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarUtils.addCommonMenuItems(inflater, menu, true);
		// Keeps the refresh entry only for expandable playlists and replays a spinner request made
		// before the menu existed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		// Cancels a metadata lookup still in progress.
		if (pendingTask != null) {
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}

		infoItem = null;
		audioService = null;

		// Releases the image's drawables before dropping the view.
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View v, int index, long id) {
		// Opens the episode screen for the tapped track; CLEAR_TOP reuses an episode screen
		// already on the stack.
		int trackIndex = listOffset + index;
		if (trackIndex >= 0) {
			Intent episodeIntent = new Intent(this, Podcast2452_Episode.class);
			episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			episodeIntent.putExtra("TRACK_INDEX", trackIndex);
			// The intent carries only the index, so the playlist is handed over by the static
			// setter first.
			Podcast2452_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(episodeIntent);
		}
        super.onListItemClick(list, v, index, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		boolean consumed = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.preferences:
			// Launch Preference activity
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			break;
		case R.id.refresh:
			// Saves the scroll position first so refreshList can restore it once the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);				
			break;
		// Shuffle items are not consumed here and fall through to ActionBarUtils and the base
		// class.
		case R.id.shuffle_mode_on:
			PlayOrder sm = PlayOrder.SHUFFLE; 
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			sm = PlayOrder.SEQUENTIAL; 
			consumed = false;
			break;
		case R.id.repeat_mode_off:
        	// Repeat items set the mode without a toast; with no playlist they are passed on
        	// instead.
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        	} else {
        		consumed = false;
        	}
			break;
		case R.id.repeat_mode_single:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        	} else {
        		consumed = false;
        	}
			break;
		case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        	} else {
        		consumed = false;
        	}
			break;
		case R.id.goto_current_track:
    		// Activity to show the details for the current track
    		if (playlist != null && audioService != null) {
	    		boolean isCurrentTrackPlaying = playlist.matches(audioService.getPlaylist());
	    		int currentTrack = playlist.getCurrentIndex();
	    		if (isCurrentTrackPlaying && currentTrack != -1) {
	    			Intent episodeIntent = new Intent(this, Podcast2452_Episode.class);
	    			episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			episodeIntent.putExtra("TRACK_INDEX", currentTrack);
	    			Podcast2452_PlaylistManager.setCurrentPlaylist(playlist);
	    			startActivity(episodeIntent);
	    		} else {
	    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
    		} else {
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		}
			break;
		default:
			consumed = false;
			break;
		}
		// Unhandled items go to ActionBarUtils, then to the base class.
		if (! consumed) {
			consumed = ActionBarUtils.handleMenuItem(this, item);
		}
		if (! consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();
		// Saves scroll position and player state on each pause so refreshList can restore them.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each of the five fields is shown with its heading and divider when it has text, and
			// hidden with them otherwise; a missing title shows track_has_no_title instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
		        if (tv != null) {
		        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        	tv.setText(trackInfoTitle);
		        	} else {
		        		tv.setText(getString(R.string.track_has_no_title));
		        	}
		        }
		        View heading = trackInfoView.findViewById(R.id.artist_heading);
		        View line = trackInfoView.findViewById(R.id.artist_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoArtist);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        heading = trackInfoView.findViewById(R.id.album_heading);
		        line = trackInfoView.findViewById(R.id.album_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
		        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoAlbum);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        heading = trackInfoView.findViewById(R.id.year_heading);
		        line = trackInfoView.findViewById(R.id.year_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
		        if (trackInfoYear != null && trackInfoYear.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoYear);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
		        line = trackInfoView.findViewById(R.id.shoutcast_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoShoutcast);
		        		tv.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
		        heading = trackInfoView.findViewById(R.id.description_heading);
		        line = trackInfoView.findViewById(R.id.description_line);
		        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
		        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (tv != null) {
		        		tv.setText(trackInfoDescription);
		        		tv.setVisibility(View.VISIBLE);
		        		
		        		final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview); 
		        		if (scroller != null) {
		        			// Posted to the scroll view so the runnable runs after the dialog's
		        			// layout pass.
		        			scroller.post(new ScrollRunnable(this, scroller));
		        		}
		        	}
		        } else {
		        	if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (tv != null) {
		        		tv.setVisibility(View.GONE);
		        	}
		        }
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			AudioItem item = infoItem;
			if (item != null) {
				// Live streams use RemoteTrackTask; assets are opened from the APK assets; other
				// tracks are read by FileTrackTask.
				if (item.getTrackType().isLiveStream()) {
					RemoteLoadCallback callback = new RemoteLoadCallback(this, item);
					RemoteTrackTask task = new RemoteTrackTask(callback);
					pendingTask = task;
					task.execute(item.getUri());
				} else {
					Podcast2452MetadataCallback callback = new Podcast2452MetadataCallback(this, item);
			    	if (item.isAsset()) {
						AssetTrackTask task = new AssetTrackTask(callback);
						pendingTask = task;
						try {
							String fileName = item.getUri();
							String path = fileName;
							String playlistFolderName = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder when it has one.
							// Example: folder "podcasts" and URI "ep1.mp3" open
							// "podcasts/ep1.mp3".
							if (playlistFolderName != null && !"".equals(playlistFolderName)) {
								path = playlistFolderName + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// On a failed open the lookup state is cleared and ShowDialogRunnable
							// is posted with the item.
							pendingTask = null;
							infoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowDialogRunnable(this, item));
							}
						}
					} else {
						FileTrackTask task = new FileTrackTask(callback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (uiHandler != null) {
					// No item to look up, so an error toast is posted.
					uiHandler.post(new ErrorToastRunnable(this));
				}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem goToCurrentMenuItem = menu.findItem(R.id.goto_current_track);
    	if (goToCurrentMenuItem != null) {
	    	if (playlist != null && audioService != null) {
		    	boolean isCurrentTrackPlaying = playlist.matches(audioService.getPlaylist());
		    	int currentTrack = playlist.getCurrentIndex();
		    	// Go to current track is shown only when the player holds this playlist and it has
		    	// a current index.
		    	goToCurrentMenuItem.setVisible(isCurrentTrackPlaying && currentTrack != -1);
	    	} else {
	    		goToCurrentMenuItem.setVisible(false);
	    	}
    	}
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload: an EXPANDED status expands again, SAVED reloads with
		// the one-day limit, and other statuses do nothing.
		if (playlistExpandable) {
			AdHelper.restart();
			PlaylistStatus status = Podcast2452_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it to the list and clears it.
		savedListState = state.getParcelable(LIST_SAVED_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_SAVED_STATE, savedListState);
		if (infoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, infoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is captured only while the info dialog is showing; otherwise
				// the value read in onCreate defaults to 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
	    outState.putBoolean(PROGRESS_ACTIVE, progressActive);
	    outState.putBoolean(REFRESH_ACTION_REQUIRED, needRefreshAction);
	    outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(SAVED_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		
        ActionBarUtils.selectSection(getSupportActionBar(), sectionIndex);
		// Get initial player-type preference.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		startPlayerService();
		// Binds the cache service unless it is already bound or binding.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev128364.app179977.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		} 

		// Register audio cache receiver
		if (cacheReceiver == null) {
			// Cache broadcasts; each receiver is registered only when its field is null, and
			// onStop unregisters and nulls it, so every start registers it once.
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast2452$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Register audio service receiver
		if (audioServiceReceiver == null) {
			// Player broadcasts for state, now-playing text, position, track and errors.
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast2452$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register ringtone service receiver
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast2452$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		// Register PlaylistManagerService receiver
		if (playlistReceiver == null) {
			// Results of the load, expand and save requests sent to the playlist manager.
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast2452$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist on stop unless the manager is already saving.
		if (playlistExpandable && ! Podcast2452_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		
		if (playerBound) {
			unbindService(playerConnection);
			playerBound = false;
			playerBindRequested = false;
		}
		
		// Detaches the cache from the adapter before unbinding, so the adapter holds no reference
		// to the cache service once it is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setStatusProvider((AudioCache) null);
		}
		
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Views are dropped so the lazy lookups find them again after a restart.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and any remembered request for one.
		hideRefreshProgress();
		
		AdHelper.stop();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}
}
