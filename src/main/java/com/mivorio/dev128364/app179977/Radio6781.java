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
 * Activity that displays a list of radio stations that the user can choose and play
 * from.
 */
public class Radio6781 extends SherlockListActivity
		implements View.OnClickListener {
	/** Index of this section in the navigation list. */
	int mSectionIndex = -1;
	/** Meta data for the playlist. */
	Playlist mPlaylist;
	/** Receiver for events received from AudioService. */
	private Radio6781$AudioServiceReceiver mAudioServiceReceiver;
	/** Receiver for events received from SetRingtoneService. */
	private Radio6781$SetRingtoneReceiver mRingtoneReceiver;
	/** Receiver for events received from PlaylistManager. */
	private Radio6781$PlaylistManagerReceiver mPlaylistReceiver;
	/** MenuItem for the refresh button on the ActionBar. */
	private MenuItem mRefreshMenuItem;
	/** Background task that is cancelled when the activity stops. */
	private Radio6781RefreshCacheTask mCacheStateTask;
	/** Task whose reference is cleared once it is done. */
	AudioCache mBackgroundTask;
	/** Background image behind the list. */
	private ImageView mBackgroundImage;
	/** Content view of the TrackInfo dialog. */
	private View mTrackInfoView;
	/** Vertical scroll position of the TrackInfo dialog. */
	int mTrackInfoScrollY;
	/** Text shown in the title of the TrackInfo dialog. */
	String mTrackInfoTitle;
	/** Text shown in the album field of the TrackInfo dialog. */
	String mTrackInfoAlbum;
	/** Text shown in the artist field of the TrackInfo dialog. */
	String mTrackInfoArtist;
	/** Text shown in the year field of the TrackInfo dialog. */
	String mTrackInfoYear;
	/** Text shown in the ShoutCast field of the TrackInfo dialog. */
	String mTrackInfoShoutcast;
	/** Text shown in the description field of the TrackInfo dialog. */
	String mTrackInfoDescription;
	/** AudioItem whose track info is being fetched; kept across configuration changes. */
	AudioItem mPendingTrackInfoItem;
	/** Task used to load TrackInfo data. */
	Cancellable mTrackInfoTask;
	/** The type of player that is being used to play audio. */
	private PlayerType mMediaType = PlayerType.STREAM;
	/** TextView that displays the current play position of a song. */
	TextView mTimeCurrentView;
	/** TextView that displays the title of the track that is currently being played. */
	private TextView mTrackTitleView;
	/** Progress bar for the current track. */
	SeekBar mSeekBar;
	/** Button the user can click to play a song. */
	private ImageButton mPlayButton;
	/** Button the user can click to pause a song. */
	private ImageButton mPauseButton;
	/** Button the user can click to stop a song. */
	private ImageButton mStopButton;
	/** Used to avoid displaying multiple toasts at the same time. */
	private Toast mToast = null;
	private static boolean mEnabled = true;
	/** Builds the navigation menu for the action bar. */
	private static NavigationMenuBuilder navigationMenuBuilder = new NavigationMenuBuilder();

	/** Text currently shown as the track title. */
	String mStatusText;

	/** Manages loading and controlling audio. */
	AudioService mAudioService;
	/** True if the activity is connected (bound) to AudioService. */
	boolean mServiceBound = false;
	/** True if a bind to AudioService has been requested. */
	private boolean mServiceBindRequested = false;

	/** List offset state variable. */
	private int mListOffset;
	/** SetAs Ringtone state variable. */
	private boolean mRingtoneEnabled = false;
	/** SetAs Notification state variable. */
	private boolean mNotificationSoundEnabled = false;
	/** SetAs Alarm state variable. */
	private boolean mAlarmSoundEnabled = false;
	/** Share state variable. */
	private boolean mShareEnabled = true;
	/** Share Menu Button state variable. */
	private boolean mShareMenuEnabled = false;

	boolean mBlinkVisible = false;

	/** True if the playlist can be expanded by PlaylistManager. */
	private boolean mPlaylistExpandable;

	/** Connection to AudioService. */
	private ServiceConnection mAudioServiceConnection = new Radio6781PlaybackServiceConnection(this);
	/** Connection to AudioCacheService. */
	private ServiceConnection mCacheServiceConnection = new Radio6781CacheServiceConnection(this);

	/** Timer that blinks the current time while playback is paused. */
	ProgressTimer mBlinkTimer = new ProgressTimer(new Radio6781BlinkRunnable(this));
	/** Manages data about the cache. */
	AudioCacheService mAudioCacheService;
	/** Posts track info results to the main thread. */
	private final Handler handler = new Handler();
	/** Rotation state variable. */
	private int mDisplayRotation = -1;
	/** True if playback should start once the playlist is shown. */
	boolean mResumePending;
	/** Last known state of the list (position, selection, etc.). */
	private Parcelable mListState;
	/** Whether the activity is retaining configuration. */
	private boolean mRetainingConfiguration;
	/** Whether the progress indicator should be shown when the menu button is ready. */
	private boolean mStartProgressWhenActionReady;
	/** Whether the refresh action is shown in the menu. */
	private boolean mNeedRefreshAction;
	/** Whether the TrackInfo dialog is showing. */
	boolean mShowingTrackInfo;
	boolean mCacheServiceBound;

	/**
	 * Builds the "listening to" text for a track. At minimum the track title is used. If meta data
	 * is available, it is added in the following format:
	 * <p><code>Track Title (Album, Artist, Year)</code></p>
	 * If the track has no title, its location is used instead.
	 * @param item AudioItem object whose title and meta data are used.
	 * @return Text describing the track.
	 */
	private String buildTitleText(AudioItem item) {
		// Builds e.g. "Song (A, B)" for album "A" and artist "B"; a shareable URI is then appended
		// after a space. Missing fields are skipped without leaving empty commas.
		String title = "";
		String album = "";
		String artist = "";
		String year = "";
		String uri = "";
		boolean albumIsValid = false;
		boolean artistIsValid = false;
		boolean yearIsValid = false;

		if (item != null) {
			title = item.getTitle();

			if (title != null && title.length() > 0) {
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getPubDate();

				albumIsValid = album != null && album.length() > 0;
				artistIsValid = artist != null && artist.length() > 0;
				yearIsValid = year != null && year.length() > 0;

				if (albumIsValid || artistIsValid || yearIsValid) {
					title += " (";
					if (albumIsValid) {
						title += album;
						if (artistIsValid) {
							title += ", " + artist;
						}
						if (yearIsValid) {
							title += ", " + year;
						}
					} else if (artistIsValid) {
						title += artist;
						if (yearIsValid) {
							title += ", " + year;
						}
					} else if (yearIsValid) {
						title += year;
					}
					title += ")";
				}

				if (item.hasShareableUri()) {
					uri = item.getUri();
					if (title.length() > 0) {
						title += " ";
					}
					title += uri;
				}
			} else {
				uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}
		// The text is always wrapped in the listening_to format, even when it is empty.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Called when the user chooses a track to be used as their RingTone, Notification, or Alarm.
	 * External storage must be available, and live streams cannot be used. Otherwise
	 * SetRingtoneService is started with the track, its folder and the ringtone type.
	 * @param position Position of the track in the playlist.
	 * @param ringtoneType One of the RingtoneManager types.
	 */
	private void setAsRingtoneType(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// If there is not currently a playlist object in memory, we cannot use this.
			if (mPlaylist != null) {
				// Get the AudioItem object.
				AudioItem item = null;
				// An invalid position leaves item null and leads to the error toast below.
				if (mPlaylist.isValidIndex(position)){
					item = mPlaylist.getItem(position);
				}
				// Make sure we have an AudioItem.
				if (item != null) {
					// A live stream cannot be saved as a file.
					if (item.getTrackType().isLiveStream())  {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
						intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	// *****************************************************************************************************************
	// Playlist construction
	// *****************************************************************************************************************
	/**
	 * Loads the playlist file by starting PlaylistManager.
	 * @param maxAgeMillis Maximum age of the saved playlist file.
	 */
	private void loadPlaylistFile(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.LOAD", null, this, Radio6781_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", "Radio6781_playlist.json"); //$NON-NLS-1$
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Update the adapter and scroll to the saved list position.
	 */
	void refreshListAdapter(ListView listView) {

		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, keeping the same
			// adapter and cache service.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, mPlaylist, mAudioCacheService, R.layout.audio_list_row_radio6781));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(mPlaylist);
				}
			}

			// Restores the scroll offset stored by savePlaybackPosition in this activity's private
			// preferences.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Pending playback starts track 0 only if the service is stopped, or paused on another
			// playlist. The flag is cleared so this happens once per request.
			if (mResumePending && mPlaylist != null && mAudioService != null) {
				boolean active = mPlaylist.matches(mAudioService.getPlaylist());
				if (mAudioService.isStopped() || (mAudioService.isPaused() && !active)) {
					playTrack(0);
				}
				mResumePending = false;
			}
		}
	}

	/**
	 * The order is set on both the activity's and the service's playlist, since they can be
	 * different objects. It is stored by enum name, so renaming a PlayOrder constant loses the
	 * saved value.
	 */
	private void setPlaylistMode(PlayOrder mode, String msg) {
		if (mPlaylist != null) {
			mPlaylist.setPlayOrder(mode);
		}

		Playlist audioServicePlaylist = mAudioService != null ? mAudioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(mode);
		}

		// The same preference file and the commit call as setRepeatMode; commit writes
		// synchronously.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev128364.app179977.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}

		return;
	}

	/**
	 * The repeat mode goes to the service and the local playlist, then is persisted by enum name
	 * under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}

		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev128364.app179977.AudioActivity", MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}

		return;
	}

	/**
	 * Displays a short popup that contains the passed-in text.
	 * The same Toast instance is reused so that a new message replaces the current one.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is reused, so a new message replaces the one showing instead of queuing
			// behind it.
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
			}

			if (mToast != null) {
				mToast.setText(msg);
				mToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only if the service is playing this activity's playlist. Playback
		// of another playlist leaves the play button visible.
		isPlaying = isPlaying && isPlayingFromPlaylist();

		if (mPlayButton == null) {
			// Get PlayButton from the view hierarchy.
			mPlayButton = (ImageButton)findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (isPlaying) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}

		if (mPauseButton == null) {
			// Get PauseButton from the view hierarchy.
			mPauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (isPlaying) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** True if the given track has a file in the audio cache. */
	boolean isTrackCached(String uri) {
		// Returns false when the cache service is unbound or the URI is empty. Otherwise it checks
		// the cache path on disk.
		return mAudioCacheService != null && uri != null && uri.length() > 0
				&& new File(mAudioCacheService.getFilePath(uri)).exists();
	}

	void playTrack(int position) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item != null && mAudioService != null) {
			mAudioService.setPlaylist(mPlaylist);
			// The same player type value as the PLAYER_TYPE extras sent from onClick and onStart.
			mAudioService.setPlayerType(3);
			mAudioService.setCacheEnabled(false);

			// Action and class come from the bound service, so the intent targets that service.
			Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
			intent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached view makes updatePlaybackUi fetch the now-playing text again for
			// the new track.
			mTrackTitleView = null;

			// The play intent doubles as the bind intent. mServiceBindRequested stops onStart from
			// binding a second time before the connection callback arrives.
			if (!mServiceBound) {
				// Bind to AudioService to receive its IBinder object.
				mServiceBindRequested = true;
				bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands the given playlist to AudioService, keeping the track that AudioService is currently on.
	 */
	void updateServicePlaylist(Playlist playlist) {
		if (mAudioService != null && playlist != null) {
			Playlist servicePlaylist = mAudioService.getPlaylist();
			if (servicePlaylist != null) {
				// When AudioService is already on a different playlist, it hands over the new one
				// only if it matches; otherwise it returns early and the service keeps its own
				// playlist. The new playlist's current index is set to the track the service is
				// on, so playback does not jump.
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(mPlaylist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The stored index is trusted only if the new playlist has the same item
					// there. Otherwise the current item is looked up by identity, then by URI. An
					// index of -1 short-circuits before getItem is called.
					if (index == -1 || !AudioItem.matches(playlist.getItem(index), mAudioService.getCurrentItem())) {
						AudioItem currentItem = mAudioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// If no match is found, the index stays -1 or out of range and the playlist's
					// own current index is left unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied onto the incoming playlist before it is
				// handed over, so both agree on playing, paused or stopped.
				playlist.setPlayerState(mAudioService.getState());
			}
			mAudioService.setPlaylist(playlist);
			mAudioService.setPlayerType(3);
		}
	}

	void setCurrentTimeText(String text) {
		if (mTimeCurrentView == null) {
			mTimeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (mTimeCurrentView != null) {
			mTimeCurrentView.setText(text);
		}
	}

	private String getTypeLabel(int ringtoneType) {
		String type = ""; //$NON-NLS-1$
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				type = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				type = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM:
				type = getString(R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types have a label; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType); //$NON-NLS-1$
		}

		return type;
	}

	void setTrackTitle(String title) {
		mStatusText = title;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (mTrackTitleView != null) {
			mTrackTitleView.setText(title);
		}
	}

	/** Starts blinking the current time. */
	void startBlinking() {
		// Blinking starts only once the time view has been looked up.
		if (mBlinkTimer != null && mTimeCurrentView != null) {
			mBlinkTimer.start();
		}
	}

	/** Resets the progress bar and the current time text. */
	void resetProgress() {
		if (mSeekBar == null) {
			mSeekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		// Resets to the same 0:00 text used when no position is known.
		setCurrentTimeText("0:00"); //$NON-NLS-1$
	}

	/** Stops blinking the current time and shows it. */
	void stopBlinking() {
		if (mBlinkTimer != null) {
			mBlinkTimer.stop();
		}
		// Leaves the time visible whatever state the blink left it in.
		if (mTimeCurrentView != null) {
			mTimeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * Called when an activity you launched exits, giving you the requestCode you started it with,
	 * the resultCode it returned, and any additional data from it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* (non-Javadoc)
	 * Called when the user presses the back button on the device.
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * Handles clicks on the playback controls and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (mAudioService != null) {
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.setPlayerType(3);
					Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
					// Without a playlist, track index 0 is sent.
					intent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, it handles rewind. Otherwise only the
				// local cursor moves and the list is redrawn to show it.
				if (isPlayingFromPlaylist()) {
					// isPlayingFromPlaylist has already checked that mAudioService is not null.
					startService(new Intent(mAudioService.getRewindAction(), null, this, mAudioService.getClass()));
				} else if (mPlaylist != null) {
					mPlaylist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					startService(new Intent(mAudioService.getSkipAction(), null, this, mAudioService.getClass()));
				} else if (mPlaylist != null) {
					mPlaylist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled, so the toggle switches it
				// back to sequential.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. Without a playlist the cycle starts from
				// OFF.
				RepeatMode repeatMode = mPlaylist != null ? mPlaylist.getRepeatMode() : RepeatMode.OFF;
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

	/* (non-Javadoc)
	 * Called when the user selects an item of the track context menu. The group id tells the action,
	 * the item id the list position of the track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			// The menu item id is the adapter position (info.position), as added in
			// onCreateContextMenu. mListOffset turns it into a playlist index, the same mapping
			// used in onCreateContextMenu and onListItemClick.
			int position = mListOffset + itemId;
			switch (item.getGroupId()) {
				case 1: // Set as ringtone.
					if (mRingtoneEnabled) {
						setAsRingtoneType(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Set as notification sound.
					if (mNotificationSoundEnabled) {
						setAsRingtoneType(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Set as alarm sound.
					if (mAlarmSoundEnabled) {
						setAsRingtoneType(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share.
					if (mShareEnabled) {
						Intent intent;
						if (mPlaylist != null) {
							AudioItem trackItem = mPlaylist.getItem(position);
							if (trackItem != null) {
								String text = buildTitleText(trackItem);
								// An empty text falls back to the activity title, as in
								// createShareIntent.
								String shareText = text.length() == 0
										? getString(R.string.listening_to, ActionBarUtils.getActivityTitle(this, mSectionIndex))
										: text;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain"); //$NON-NLS-1$
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6: // Track info.
					if (mPlaylist != null) {
						AudioItem trackItem = mPlaylist.getItem(position);
						if (trackItem != null) {
							trackItem.getTrackType().isLiveStream();
							mPendingTrackInfoItem = trackItem;
							// Dialog 3 is the progress dialog; its onPrepareDialog starts loading
							// the track info.
							showDialog(3);
						}
					}
					break;
				case 11: // Download and play.
					if (mPlaylist != null) {
						AudioItem trackItem = mPlaylist.getItem(position);
						if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
							if (mAudioCacheService != null) {
								// Talks to the bound cache service directly. The break leaves the
								// switch, so the DOWNLOAD intent below is sent only when the cache
								// service is not bound.
								mAudioCacheService.download(trackItem.getUri(), false, true);
								break;
							}
							// Fallback when AudioCacheService is not bound: the same request goes
							// through startService with the application context.
							Intent intent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12: // Download.
					if (mPlaylist != null) {
						AudioItem trackItem = mPlaylist.getItem(position);
						if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
							if (mAudioCacheService != null) {
								mAudioCacheService.download(trackItem.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; there is no intent fallback here.
					if (mPlaylist != null && mAudioCacheService != null) {
						AudioItem trackItem = mPlaylist.getItem(position);
						if (trackItem != null) {
							mAudioCacheService.cancelDownload(trackItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16: // Pause the current track.
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing. Otherwise the click does nothing.
					if (mAudioService != null && mPlaylist != null
							&& mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrent(position)) {
						mAudioService.setPlayerType(3);
						mAudioService.setCacheEnabled(false);
						startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
					}
					break;
				case 17: // Stop the current track.
					if (mAudioService != null && mPlaylist != null
							&& mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrent(position)) {
						mAudioService.setPlayerType(3);
						mAudioService.setCacheEnabled(false);
						startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
					}
					break;
				case 18: // Reset the saved position of the track.
					if (mAudioService != null && mPlaylist != null) {
						boolean changed;
						// Only the track the service is playing from this playlist is rewound in
						// the player. Any other track only has its stored progress in the cache
						// reset to 0.
						if (mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrent(position)) {
							mAudioService.setPlayerType(3);
							mAudioService.setCacheEnabled(false);
							mAudioService.seekTo(0);
							if (mAudioCacheService != null) {
								mAudioCacheService.setProgress(mPlaylist.getItemUri(position), 0);
							}
							changed = true;
						} else if (mAudioCacheService != null) {
							mAudioCacheService.setProgress(mPlaylist.getItemUri(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						// The list is redrawn only if something was reset, so rows showing saved
						// progress update.
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete the cached file.
					if (mPlaylist != null) {
						AudioItem trackItem = mPlaylist.getItem(position);
						if (trackItem != null) {
							// As with downloads, the DELETE intent is only the fallback for an
							// unbound cache service.
							if (mAudioCacheService != null) {
								mAudioCacheService.deleteFile(trackItem.getUri());
								break;
							}
							Intent intent = new Intent("com.mivorio.dev128364.app179977.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
					break;
				default:
					// Unknown groups return straight to the superclass, skipping handled = true
					// below.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	// *****************************************************************************************************************
	// Managing Activity lifecycle
	// *****************************************************************************************************************
	/* (non-Javadoc)
	 * Called when this Activity and all the UI elements are created.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The generic layout gets the radio controls through a stub. With NO_ID, the inflated root
		// keeps its own id from radio_controls.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();

			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the color cannot be parsed, the layout's own text color stays.
					try {
						trackTitle.setTextColor(ColorUtils.parseColor("#bebebe")); //$NON-NLS-1$
					} catch (IllegalArgumentException e) {
						// Ignored.
					}
				}
			}
		}

		if (mPlayButton == null) {
			// Get PlayButton from the view hierarchy.
			mPlayButton = (ImageButton)findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if (mPauseButton == null) {
			// Get PauseButton from the view hierarchy.
			mPauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		if (mStopButton == null) {
			// Get StopButton from the view hierarchy.
			mStopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (mStopButton != null) {
			mStopButton.setOnClickListener(this);
		}

		if (mSectionIndex == -1) {
			mSectionIndex = ActionBarUtils.getSectionIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarUtils.setupActionBar(actionBar, false, navigationMenuBuilder.hasParent(this, "list")); //$NON-NLS-1$
			ActionBarUtils.initNavigationMode(actionBar, mSectionIndex);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		mBackgroundImage = (ImageView)findViewById(R.id.background_image);
		if (mBackgroundImage != null) {
			ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.radio6781_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB: alpha 0x7F, about half opacity, over dark gray, dimming the background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoreTrackInfoDialog = false;
		if (savedInstanceState != null) {
			restoreTrackInfoDialog = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			mShowingTrackInfo = restoreTrackInfoDialog;
			mPendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$

			// A saved pending item means the track info fetch was interrupted, so the dialog
			// counts as restoring even if it was not showing.
			if (mPendingTrackInfoItem != null) {
				restoreTrackInfoDialog = true;
			}

			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$

			mStatusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			// Puts the last title back before the service is bound.
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}

			mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}

		mResumePending = false;

		// If PlaylistManager is already loading or expanding, no second request is started. The
		// result arrives by broadcast to the PlaylistManagerReceiver registered in onStart.
		if (!Radio6781_PlaylistManager.isLoadingOrExpanding(this)) {
			mPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio6781_track_types, R.array.Radio6781_track_files);

			if (mPlaylistExpandable) {
				mNeedRefreshAction = true;
				// 86400000 ms is 24 * 60 * 60 * 1000, one day. When the track info dialog is being
				// restored, 0 is passed as the maximum age instead.
				long maxAgeMillis = (!mShowingTrackInfo && !restoreTrackInfoDialog) ? 86400000 : 0;
				loadPlaylistFile(maxAgeMillis);
			} else {
				// Non-expandable playlists are built in place from the resource arrays and shown
				// at once; no PlaylistManager round trip is needed.
				String prefix = "Radio6781/radio_playlist_179977_128364_6781"; //$NON-NLS-1$
				mPlaylist = new PlaylistExpander(this).setPath(prefix)
							.addTracks(this,
									R.array.Radio6781_track_files,
									R.array.Radio6781_track_titles,
									R.array.Radio6781_track_descriptions,
									R.array.Radio6781_track_types)
							.setOrigin(PlaylistOrigin.AUTOMATIC)
							.setPlayOrder(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();

				refreshListAdapter(listView);
			}
		} else {
			// After re-creation these flags come from the saved bundle. Only a fresh start
			// recomputes them while the manager is busy.
			if (savedInstanceState == null) {
				mPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio6781_track_types, R.array.Radio6781_track_files);
				mNeedRefreshAction = mPlaylistExpandable;
			}
			// Restores the spinner on the refresh action for an expansion that is still running.
			if (Radio6781_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Volume keys should always affect the media stream, not some other audio stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
		AppTracker.start(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}

	/* (non-Javadoc)
	 * Builds the context menu for a long-pressed track.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int position = info.position + mListOffset;
		// With no playlist or a position outside it, the menu has only the superclass items.
		boolean hideContextMenu = mPlaylist == null || !mPlaylist.isValidIndex(position);

		if (!hideContextMenu) {
			AudioItem item = mPlaylist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6: track info.
				menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Same phone check as setAsRingtoneType, so the ringtone entry is hidden where it
			// would be refused.
			if (mRingtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationSoundEnabled) {
				menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmSoundEnabled) {
				menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
				menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/* (non-Javadoc)
	 * Called to create the appropriate dialog based on the id: 0 about, 2 track info, 3 progress.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// 0 is the about dialog, 2 shows track info, 3 is the progress dialog while it loads.
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll offset.
				mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
							.setView(mTrackInfoView)
							.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
							.setOnCancelListener(new ClearFlagOnCancelListener(this))
							.create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;

				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog goes through a listener that has this activity.
				pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * Inflates the menu.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate the menu; this adds items to the menu bar if it is present.
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (mShareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Share history is kept in its own file; when sharing is disabled the item is
				// removed from the menu.
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarUtils.addCommonMenuItems(inflater, menu, false);

		// The refresh item stays only for expandable playlists; its reference is used to show the
		// spinner.
		if (mNeedRefreshAction) {
			mRefreshMenuItem = menu.findItem(R.id.refresh);
			// Picks up a spinner request made before the menu existed.
			if (mStartProgressWhenActionReady) {
				showProgressAction();
			}
		} else {
			// Clearing the reference makes later showProgressAction calls defer instead of
			// touching a removed item.
			mRefreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * Called when the activity is destroyed. Cancels the track info task and releases the background image.
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();

		if (mTrackInfoTask != null) {
			// The track info task is cancelled with interruption, so a result cannot arrive after
			// the activity is destroyed.
			mTrackInfoTask.cancel(true);
			mTrackInfoTask = null;
		}

		mPendingTrackInfoItem = null;
		mAudioService = null;

		// Releases the background drawable.
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	/**
	 * Plays the track that the user has clicked.
	 */
	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id) {
		int trackIndex = position + mListOffset;

		// A negative index after applying the offset is ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, itemView, position, id);
	}

	/* (non-Javadoc)
	 * Called when user clicks on an Item in the MenuBar.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		boolean handled = true;
		switch (itemId) {
			case R.id.stop:
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
				}
				break;
			case R.id.refresh:
				// Saves the scroll position before expanding so the rebuilt list returns to the
				// same place.
				savePlaybackPosition();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(createShareIntent());
				break;
			// The shuffle items apply the mode but report unhandled, so ActionBarUtils and the
			// superclass also see the click.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
		}

		// Each handler in the chain is consulted only if the one before it did not handle the
		// item.
		return handled || ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
	 * Called when the current activity is being paused and the previous activity is being resumed.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPause()
	 */
	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);

		super.onPause();

		savePlaybackPosition();
		mRetainingConfiguration = false;
	}

	/* (non-Javadoc)
	 * Prepare a dialog that is about to be displayed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (mShowingTrackInfo && mTrackInfoView != null) {
				// Set title text.
				TextView titleText = (TextView)mTrackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
						titleText.setText(mTrackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// Set Artist text.
				View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
				View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)mTrackInfoView.findViewById(R.id.artist_text);
				if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(mTrackInfoArtist);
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

				// Set album text.
				View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
				View albumLine = mTrackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)mTrackInfoView.findViewById(R.id.album_text);
				if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(mTrackInfoAlbum);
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

				// Set year text.
				View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
				View yearLine = mTrackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)mTrackInfoView.findViewById(R.id.year_text);
				if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(mTrackInfoYear);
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

				// Set ShoutCast text.
				View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)mTrackInfoView.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(mTrackInfoShoutcast);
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

				// Set description text.
				View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)mTrackInfoView.findViewById(R.id.description_text);
				if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(mTrackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll position is applied after layout, when
							// the ScrollView knows its content height.
							scrollView.post(new Radio6781ScrollToPositionTask(this, scrollView));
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
		} else if (id == 3) {
			// Preparing dialog 3 starts the fetch every time it is shown. The task is stored in
			// mTrackInfoTask so the cancel listener and onDestroy can cancel it.
			AudioItem item = mPendingTrackInfoItem;
			if (item != null) {
				// Live streams are queried remotely by URI; local tracks are read from an asset or
				// a file.
				if (item.getTrackType().isLiveStream()) {
					mPendingTrackInfoItem = item;
					Radio6781StreamInfoCallback streamCallback = new Radio6781StreamInfoCallback(this, item);
					RemoteTrackTask remoteTask = new RemoteTrackTask(streamCallback);
					mTrackInfoTask = remoteTask;
					remoteTask.execute(new String[] {item.getUri()});
				} else {
					mPendingTrackInfoItem = item;
					Radio6781TrackInfoCallback callback = new Radio6781TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackTask assetTask = new AssetTrackTask(callback);
						mTrackInfoTask = assetTask;
						try {
							String filePath = item.getUri();
							String basePath = mPlaylist != null ? mPlaylist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set; an
							// empty folder leaves the URI as it is.
							if (basePath != null && !"".equals(basePath)) { //$NON-NLS-1$
								filePath = basePath + "/" + filePath; //$NON-NLS-1$
							}

							AssetFileDescriptor asset = getAssets().openFd(filePath);
							assetTask.execute(new AssetFileDescriptor[] {asset});
						} catch (IOException e) {
							e.printStackTrace();
							mTrackInfoTask = null;
							mPendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio6781ResetTrackInfoTask(this, item));
							}
						}
					} else {
						FileTrackTask fileTask = new FileTrackTask(callback);
						mTrackInfoTask = fileTask;
						fileTask.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// With no pending item, the error handling is posted to the main thread in the
				// same way.
				if (handler != null) {
					handler.post(new Radio6781TrackInfoErrorTask(this));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * Call method to prepare a standard options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Just call the super class method.
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * Called after onStop() when the current activity is being reshown to the user after having been previously stopped.
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (mPlaylistExpandable) {
			AdHelper.restart();
			PlaylistStatus result = Radio6781_PlaylistManager.getStatus(this);
			// An expansion that finished while stopped runs again. A saved playlist is reloaded if
			// it is at most a day old; other statuses do nothing.
			if (result == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (result == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000; // 1 day
				loadPlaylistFile(maxAgeMillis);
			}
		}
	}

	/* (non-Javadoc)
	 * Called after onStart() when the current activity is being reshown to the user and is being restored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// The list state is kept and applied in onResume, after the adapter may have been set,
		// then cleared so it is applied only once.
		mListState = savedState.getParcelable("listState"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * Called when the current activity is being displayed or reshown to the user and they will interact with it shortly.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}

		AdHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		mRetainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/* (non-Javadoc)
	 * Saves the list state and the state of the TrackInfo dialog so that they survive re-creation of the activity.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Captured here as well, so mListState holds the list state written to outState.
		mListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", mListState); //$NON-NLS-1$

		// A fetch in progress is saved so onCreate can treat it as a dialog to restore.
		if (mPendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", mPendingTrackInfoItem); //$NON-NLS-1$
		}

		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo); //$NON-NLS-1$

		// The scroll offset is read only while the dialog is showing. Otherwise the last stored
		// value is kept.
		if (mShowingTrackInfo && mTrackInfoView != null) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY); //$NON-NLS-1$
			}
		}

		outState.putString("TrackInfoTitle", mTrackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", mTrackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", mTrackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", mTrackInfoDescription); //$NON-NLS-1$

		outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable); //$NON-NLS-1$

		outState.putString("StatusText", mStatusText); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * Called when the activity is becoming visible to the user, followed by onResume() if the activity comes
	 * to the front and is interacting with the user.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdHelper.onStart(this);
		ActionBarUtils.selectSection(getSupportActionBar(), mSectionIndex);

		mMediaType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the AudioService; the binding is released in onStop().
		if (!mServiceBound && !mServiceBindRequested) {
			mServiceBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev128364.app179977.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 3);
			bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create and register broadcastReceiver to listen to AudioService events.
		if (mAudioServiceReceiver == null) {
			// Receivers are registered once per start. onStop unregisters and nulls them so the
			// next onStart registers fresh ones.
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev128364.app179977.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver = new Radio6781$AudioServiceReceiver(this);
			if (mAudioServiceReceiver != null) {
				registerReceiver(mAudioServiceReceiver, filter);
			}
		}

		if (mRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mRingtoneReceiver = new Radio6781$SetRingtoneReceiver(this);
			if (mRingtoneReceiver != null) {
				registerReceiver(mRingtoneReceiver, filter);
			}
		}

		// Create and register broadcastReceiver to listen to Playlist Manager events.
		if (mPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new Radio6781$PlaylistManagerReceiver(this);
			if (mPlaylistReceiver != null) {
				registerReceiver(mPlaylistReceiver, filter);
			}
		}

		// Update UI with Audio Track Data.
		updatePlaybackUi();
	}

	/* (non-Javadoc)
	 * Called when the activity is no longer visible to the user, because another activity has been resumed and is
	 * covering this one.
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop only for expandable playlists, and only if PlaylistManager
		// is not already saving or expanding, so two writes to the same file do not overlap.
		if (mPlaylistExpandable && !Radio6781_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (mCacheStateTask != null) {
			mCacheStateTask.cancel(true);
			mCacheStateTask = null;
		}

		// unbindService is only called for a live binding.
		if (mServiceBound) {
			unbindService(mAudioServiceConnection);
			mServiceBound = false;
			mServiceBindRequested = false;
		}

		if (mAudioServiceReceiver != null) {
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}

		if (mRingtoneReceiver != null) {
			unregisterReceiver(mRingtoneReceiver);
			mRingtoneReceiver = null;
		}

		if (mPlaylistReceiver != null) {
			unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}

		// Cached views are dropped so the next lookup and title refresh happen after restart.
		mTrackTitleView = null;
		mSeekBar = null;

		// Removes the refresh spinner and any deferred request when the activity stops.
		hideProgressAction();
		AdHelper.stop();
	}

	/* (non-Javadoc)
	 * Called when the user leaves the activity, for example with the Home key. Playback is left running.
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Returns intent that can be used to launch the share workflow.
	 * @return Intent that can be used to initiate a share of the track that is currently playing.
	 */
	private Intent createShareIntent() {
		String text = ""; //$NON-NLS-1$

		if (mAudioService != null && mAudioService.hasCurrentTrack()) {
			String serviceTitle = mAudioService.getNowPlayingText();

			if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, serviceTitle);
			}

			AudioItem streamItem = mAudioService.getCurrentItem();
			// A shareable URI is appended after a space, as buildTitleText does.
			if (streamItem != null && streamItem.hasShareableUri()) {
				if (text.length() > 0) {
					text += " "; //$NON-NLS-1$
				}
				text += streamItem.getUri();
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			AudioItem currentItem = mPlaylist.getCurrentItem();
			text = buildTitleText(currentItem);
		}

		// The final fallback shares the activity title, so the text is never empty.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarUtils.getActivityTitle(this, mSectionIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); //$NON-NLS-1$
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * If the refresh menu item does not exist yet, the request is remembered. onCreateOptionsMenu
	 * then shows the spinner once the item is created, and the flag survives re-creation through
	 * the saved state.
	 */
	private void showProgressAction() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mStartProgressWhenActionReady = false;
		} else {
			mStartProgressWhenActionReady = true;
		}
	}

	/**
	 * Also drops any deferred spinner request, so a later menu creation does not show a stale
	 * spinner.
	 */
	final void hideProgressAction() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(null);
		}
		mStartProgressWhenActionReady = false;
	}

	final void updatePlaybackUi() {
		AudioService audioService = mAudioService;
		// The playback UI only mirrors the service when it plays this activity's playlist.
		// Otherwise the controls are left as they are.
		if (audioService != null && isPlayingFromPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is taken from the service only while the view is not yet cached.
				// playTrack and onStop clear mTrackTitleView so the next call rewrites it.
				if (mTrackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();

				// A position of -1 means none is known, so 0:00 is shown.
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					setCurrentTimeText("0:00"); //$NON-NLS-1$
				}

				if (audioService.isPlaying()) {
					if (mTimeCurrentView != null) {
						// Schedules the progress update one second later on the time view's
						// handler. It only runs while the service is playing.
						mTimeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00"); //$NON-NLS-1$
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	// *****************************************************************************************************************
	// Playlist expansion
	// *****************************************************************************************************************
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio6781_PlaylistManager.class);
		// The expander starts with no tracks; PlaylistManager fills it from the resource arrays
		// named in the extras and saves it afterwards.
		Playlist playlist = new PlaylistExpander(this)
		.setPath("Radio6781/radio_playlist_179977_128364_6781")
		.setOrigin(PlaylistOrigin.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();

		if (playlist != null) {
			// The playlist object reaches PlaylistManager through this static setter, so it must
			// be set before startService. The intent carries only the resource ids and file name.
			Radio6781_PlaylistManager.setCurrentPlaylist(playlist);

			// Add extras for resource IDs to playlist.
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", R.array.Radio6781_track_files);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio6781_track_titles);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio6781_track_descriptions);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio6781_track_types);
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", "Radio6781_playlist.json"); //$NON-NLS-1$
			intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	final PlayOrder getPlaylistMode() {
		// Priority: the activity's playlist, then the service's play order, then SEQUENTIAL.
		PlayOrder mode = null;

		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getPlayOrder();
			} else if (mAudioService != null) {
				mode = mAudioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		// The pixel offset of the first visible row, or 0 for an empty list. Together with the
		// index, setSelectionFromTop can bring back a partly scrolled row.
		int top = (getListView().getChildAt(0) == null) ? 0 : getListView().getChildAt(0).getTop();

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index); //$NON-NLS-1$
				editor.putInt("listTop", top); //$NON-NLS-1$

				if (mPlaylist != null) {
					editor.putString("playerState", mPlaylist.getState().name()); //$NON-NLS-1$
					editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}

	}

	/**
	 * Save the current playlist to disk.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.SAVE", null, this, Radio6781_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", "Radio6781_playlist.json"); //$NON-NLS-1$
		// The same static hand-off as in expandPlaylist: the playlist is set before the SAVE
		// request is started.
		Radio6781_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(intent);
	}

	/**
	 * True if AudioService is playing this activity's playlist.
	 */
	final boolean isPlayingFromPlaylist() {
		// A matching playlist is needed, not just a bound service. Many UI paths use this to
		// decide whether the service or the local playlist handles an action.
		return mAudioService != null && mPlaylist != null && mPlaylist.matches(mAudioService.getPlaylist());
	}

	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as a phone being present.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** Runnable that updates the current track time. */
	Runnable progressRunnable = new Radio6781ProgressUpdateTask(this);
}
