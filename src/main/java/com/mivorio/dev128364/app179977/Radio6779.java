/*
 * Runs a list screen for a radio playlist: it builds or loads the playlist, shows it in a list
 * with play, pause and stop controls, and drives playback through a bound AudioService. onStart
 * binds the audio service and registers three broadcast receivers, and onStop saves an expandable
 * playlist, unbinds and unregisters them. Between those two calls the connection objects and
 * receivers fill the audioService, playlist and status fields. Loading and expanding the playlist
 * go through Radio6779_PlaylistManager by intents, and a spinner shows on the refresh action until
 * a broadcast answers. Context menu choices and button clicks become intents sent to the services,
 * and a track info dialog reads metadata on background tasks.
 */
package com.mivorio.dev128364.app179977;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Class that displays and controls a list of Radio audio tracks.
 */
public
class Radio6779 extends SherlockListActivity implements View.OnClickListener
{
    /** Static flag set when the class is loaded. */
    private static boolean sInitialized = true;

    /**
     * Navigation menu builder shared by class instances.
     *
     * @see #onCreate
     */
    private static NavigationMenuBuilder sNavigationMenu = new NavigationMenuBuilder();

    /**
     * Index of this section in the navigation list; -1 until it has been read.
     *
     * @see #onCreate
     */
    int sectionIndex = -1;

    /**
     * Playlist to be used by this instance.
     * <p/>
     * A reference to the same playlist should also be found in the audio service while playback is active.
     */
    Playlist playlist;

    /**
     * Index of the first track being displayed in the list.
     *
     * @see #onListItemClick
     * @see #onCreateContextMenu
     */
    private int listOffset;

    /**
     * Saved scroll position for the list, restored once in {@link #onResume}.
     *
     * @see #onRestoreInstanceState
     * @see #onResume
     */
    private Parcelable savedListState;

    /** Player type read from the podcast preferences when the activity starts. */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Reusable toast used to display informational messages.
     * <p/>
     * Created only when it is first needed.
     */
    private Toast toast = null;

    /**
     * Whether or not an instance of the service is currently bound to this activity.
     *
     * @see #audioConnection
     */
    boolean serviceBound = false;

    /**
     * Whether or not a bind request to the service is pending.
     *
     * @see #audioConnection
     */
    private boolean serviceBinding = false;

    /** Service used to play tracks and manage the player-specific notification. */
    AudioService audioService;

    /** Custom receiver used to handle broadcasts sent by the audio service. */
    private Radio6779$AudioServiceReceiver audioServiceReceiver;

    /** Connection used to bind to instances of the audio service. */
    private ServiceConnection audioConnection = new Radio6779PlaybackServiceConnection(this);
    
    /** Custom receiver used to handle broadcasts sent by the set ringtone service. */
    private Radio6779$SetRingtoneReceiver setRingtoneReceiver;

    /** Whether or not the audio cache service is bound. */
    boolean cacheServiceBound;

    /** Service used to download and cache remote tracks. */
    AudioCacheService audioCacheService;

    /** Connection used to bind to instances of the audio cache service. */
    private ServiceConnection cacheConnection = new Radio6779CacheServiceConnection(this);

    //
    // Flags controlling which context menu items are offered
    //
    private boolean ringtoneEnabled = false;
    /**
     * The ringtone, notification and alarm flags start false. While they are false,
     * onCreateContextMenu adds no group 1, 2 or 3 entries and onContextItemSelected ignores those
     * groups. Share starts true and adds the group 4 entry.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share action item instead of attaching a
     * ShareActionProvider to it.
     */
    private boolean shareProviderEnabled = false;

    /** Last UI text set from an audio service broadcast. */
    String statusText;

    /**
     * Blink phase flag, package-visible like the other fields that the helper objects built with
     * this activity can access. stopBlinking makes the time view visible whatever this holds.
     */
    boolean blinkVisible = false;

    /** Timer that blinks the time display while playback is paused. */
    ProgressTimer blinkTimer = new ProgressTimer(new Radio6779BlinkRunnable(this));

    /**
     * Used to post runnables that report track info errors.
     *
     * @see #onPrepareDialog
     */
    final private Handler handler = new Handler();

    /** Screen rotation read when the activity is created. */
    private int screenRotation = -1;

    /**
     * Used to post a delayed Runnable in order to update the time display while media is playing.
     *
     * @see #refreshPlaybackUi
     */
    Runnable updateTimeRunnable = new TimeUpdater(this);

    /**
     * Whether or not the activity is waiting for the refresh action item to be created before the
     * progress bar is started.
     *
     * @see #showRefreshSpinner
     */
    private boolean refreshPending;

    /**
     * Whether or not a refresh action item needs to be displayed.
     *
     * @see #onCreateOptionsMenu
     */
    private boolean needRefreshAction;

    /** Refresh menu item currently being displayed. */
    private MenuItem refreshMenuItem;

    /** Receiver used to monitor broadcast events relating to loading of playlist. */
    private Radio6779$PlaylistManagerReceiver playlistManagerReceiver;

    /** Whether playback should start as soon as the playlist has been bound to the list. */
    boolean resumePending;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
     */
    private boolean retainingConfig;

    // Whether or not this playlist might need to be refreshed.
    private boolean playlistExpandable;

    /**
     * Name of the preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is opened by name,
     * unlike the per-activity getPreferences file that holds the list position and player state.
     */
    private static final String AUDIO_PREFS = "com.mivorio.dev128364.app179977.AudioActivity";

    /**
     * Background image.
     *
     * @see #onCreate
     * @see #onDestroy
     */
    private ImageView backgroundImage;

    // Cached views of the music control buttons.
    //
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /** Handle to view used to display current position in stream. */
    TextView timeCurrentView;

    /**
     * Seek bar found lazily by resetProgress and cleared in onStop, so it is looked up again after
     * a restart.
     */
    SeekBar seekBar;

    /**
     * Cached reference to the view where the current track is displayed.
     *
     * @see #setTrackTitle
     */
    private TextView trackTitleView;

    // Track Info things.
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Dialog ids passed to showDialog. DIALOG_TRACK_INFO shows the fetched details and
     * DIALOG_TRACK_INFO_PROGRESS starts the fetch. Id 0 goes to DialogFactory in onCreateDialog.
     */
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    /**
     * Bundle key for showingTrackInfo. The other track info keys are written as literals in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * While true, onPrepareDialog fills the info view, and onSaveInstanceState reads the dialog's
     * scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Content view inflated each time the DIALOG_TRACK_INFO dialog is created. onPrepareDialog and
     * onSaveInstanceState use it to find the child views.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog. It is saved from the scroll view in
     * onSaveInstanceState and read back in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown in the track info dialog. When a value is null or empty, onPrepareDialog
     * hides its heading, line and text views. An empty title is the exception and shows a
     * placeholder instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is saved under GettingTrackInfo, so a rebuilt activity
     * knows a fetch was under way. It is cleared when an asset cannot be opened and in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Background check that onStop cancels and clears.
     */
    private Radio6779CacheStateCheckTask cacheStateTask;
    /**
     * Running info fetch, set in onPrepareDialog to the remote, asset or file task so that
     * onDestroy can cancel it.
     */
    Cancellable infoTask;
    AudioCache backgroundTask;

    static String formatTime(int millis)
    {
        // Static wrapper around TimeFormatter.formatMillis. refreshPlaybackUi calls the formatter
        // directly with the same kind of millisecond position.
        return TimeFormatter.formatMillis(millis);
    }

    /**
     * Returns {@link String} containing a readable representation of the "now playing" text for
     * the given track.
     *
     * @param   audioItem The audio item whose text is being requested.
     *
     * @return String The requested text formatted with the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        // For a null item the result stays empty, and the listening_to string is still returned,
        // filled with that empty value.
        String result = "";

        if(audioItem != null)
        {
            // The title comes first. The URI is used only when the title is missing, and in that
            // case no album, artist, year or shareable URI suffix is added.
            result = audioItem.getTitle();
            if(result == null || result.length() <= 0)
            {
                result = audioItem.getUri();
                if(result == null || result.length() <= 0)
                    result = "";
            }
            else  // Track title exists, add the more detailed information
            {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getPubDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Present fields are joined by commas in the fixed order album, artist, year, and
                // missing ones are skipped. A title Song with artist Band and year 1999 but no
                // album gives Song (Band, 1999).
                if(hasAlbum || hasArtist || hasYear)
                {
                    // Add extended info to the title in the form: <Title> (<Album>, <Artist>, <Year>)
                    result += " (";

                    if(hasAlbum)
                    {
                        result += album;
                        if(hasArtist)
                            result += ", " + artist;
                        if(hasYear)
                            result += ", " + year;
                    }
                    else if(hasArtist)
                    {
                        result += artist;
                        if(hasYear)
                            result += ", " + year;
                    }
                    else if(hasYear)
                        result += year;
                    result += ")";
                }

                // A shareable URI is added after a space, so the example above becomes Song (Band,
                // 1999) followed by the URI.
                if(audioItem.hasShareableUri())
                {
                    if(result.length() > 0)
                        result += " ";
                    result += audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Sets the given playlist item as the specified type of system sound: ringtone, notification or alarm.
     * <p/>
     * Live streams cannot be used, and ringtones are refused on devices without a cellular phone.
     *
     * @param   listIndex Index of the playlist item being requested.
     * @param   soundType Either {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}, or
     *          {@link RingtoneManager#TYPE_ALARM}.
     *
     * @see #onContextItemSelected
     */
    private void setAsSound(int listIndex, int soundType)
    {
        AudioItem audioItem;

        // External storage must be mounted before anything else is checked. The failure toasts
        // name the sound type, and getSoundTypeName throws IllegalArgumentException for any type
        // other than the three supported ones.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                // An out-of-range index yields null instead of reaching getItem, which leads to
                // the could-not-get-item toast.
                audioItem = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
                if(audioItem != null)
                {
                    if(audioItem.getTrackType().isLiveStream())  // Do not set a live stream as a sound
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if(!hasCellularPhone() && soundType == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        // Save the sound file from a background service.
                        //
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder and the sound type travel as extras.
                        // SetRingtoneService does the work, and its RINGTONE_SET and ERROR
                        // broadcasts come back to setRingtoneReceiver, which onStart registers.
                        intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist.
     *
     * @param   maxAgeMillis The maximum age allowed for the saved playlist.
     *
     * @see #onCreate
     * @see #onRestart
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        // Sends a LOAD action naming the JSON file to the playlist manager service. The result
        // arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
        // playlistManagerReceiver, so playlist is not set when this method returns.
        Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.LOAD", null, this, Radio6779_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", "Radio6779_playlist.json");
        intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Binds adapter to the list view for display and sets saved scroll position if any.
     * <p/>
     * If playback was requested while the playlist was not yet available, it is started here.
     *
     * @param   listView The list that displays the playlist items.
     */
    void populateList(ListView listView)
    {
        if(listView != null)
        {
            // The first call creates the adapter with the playlist, the cache service and the row
            // layout. Later calls only hand the new playlist to the adapter that is already bound.
            if(getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.audio_list_row_radio6779));
            else // Adapter is already bound, refresh it with updated data
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restores the first visible row and its pixel offset written by savePlayerState. Both
            // default to 0, which scrolls to the top.
            SharedPreferences audioPrefs = getPreferences(MODE_PRIVATE);
            if(audioPrefs != null)
            {
                int listIndex = audioPrefs.getInt("listIndex", 0);
                int listTop = audioPrefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // resumePending lets a play request made before the playlist arrived start here. Track
            // 0 plays when the service is stopped, or when it is paused on a different playlist. A
            // pause on this playlist is left as it is. The flag is cleared only when the playlist
            // and the service are both present.
            if(resumePending && playlist != null && audioService != null)
            {
                boolean ourPlaylist = playlist.matches(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !ourPlaylist))
                    playTrack(0);

                resumePending = false;
            }
        }
    }

    /**
     * Sets the playlist mode to be used and persist this value in the shared preferences.
     *
     * @param   newMode New order mode for the playlist.
     * @param   message A message to display once the setting is complete.
     */
    private void setPlaylistMode(PlayOrder newMode, String message)
    {
        // The order is set on this activity's playlist and also on the service's playlist, which
        // may be a separate object. Both copies then agree whichever one advances the next track.
        if(playlist != null)
            playlist.setPlayOrder(newMode);

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if(servicePlaylist != null)
            servicePlaylist.setPlayOrder(newMode);

        // Stored as the enum name, and commit writes it before the toast is shown.
        SharedPreferences pref = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
        if(pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Sets the repeat mode to be used and persist this value in the shared preferences.
     *
     * @param   newRepeatMode New repeat mode for the playlist.
     * @param   message A message to display once the setting is complete.
     *
     * @see RepeatMode
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message)
    {
        // Unlike setPlaylistMode, this sets the repeat mode on the service itself, not on the
        // service's playlist, and then on this activity's playlist.
        if(audioService != null)
            audioService.setRepeatMode(newRepeatMode);

        if(playlist != null)
            playlist.setRepeatMode(newRepeatMode);

        // Persisted under REPEAT_MODE as the enum name, in the same file as PLAYLIST_MODE.
        SharedPreferences pref = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
        if(pref != null)
        {
            SharedPreferences.Editor editor = pref.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Displays the given message in a Toast bubble.
     *
     * @param   message The message to display.
     */
    private void showToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            // One Toast is created lazily and reused, so each new message replaces its text
            // instead of creating another toast.
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Determines if the player is active and controlling playback for the current playlist.
     *
     * @return boolean <code>true</code> if this instance's playlist is active; otherwise <code>false</code>.
     */
    final boolean isPlayingThisPlaylist()
    {
        // Uses Playlist.matches rather than reference equality, so a separately loaded playlist
        // object can still count as the one the service is playing.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Displays the pause button if the player is active and the play button otherwise.
     *
     * @param   isPlaying Whether or not the player is currently active.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // The pause button shows only when the service is playing and the playlist is this
        // activity's. Playback of any other playlist shows the play button. When both buttons are
        // found, they always get opposite visibility.
        boolean ourPlaybackActive = isPlaying && isPlayingThisPlaylist();
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(ourPlaybackActive)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(ourPlaybackActive)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks whether the given remote track has already been stored by the audio cache service.
     *
     * @param   uri Location of the track.
     *
     * @return boolean <code>true</code> if a cached copy exists.
     */
    boolean isCached(String uri)
    {
        // Checks for a file at the path the cache service derives from the URI. With no bound
        // cache service, or a null or empty URI, it returns false without touching the file
        // system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Start the player service and play the given track.
     * <p/>
     * If the service is not yet bound then it is bound after being started.
     *
     * @param   index Index of the track to play.
     *
     * @see #onContextItemSelected
     * @see #onListItemClick
     */
    void playTrack(int index)
    {
        // The selection is made first, so it is kept even when no service is bound and nothing
        // plays yet.
        if(playlist != null)
            playlist.setCurrentIndex(index);

        // The item is read from the adapter, so populateList must have set an adapter before this
        // is called.
        AudioItem currentItem = (AudioItem)getListAdapter().getItem(index);
        if(currentItem != null)
        {
            if(audioService != null)
            {
                // The service gets this playlist, player type 3 and caching off before the play
                // intent is sent, so the intent's TRACK_INDEX refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                audioService.setCacheEnabled(false);

                String action = audioService.getPlayAction();
                Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);
                startService(serviceIntent);

                // Clearing the cached title view makes refreshPlaybackUi call setTrackTitle again
                // with the service's now playing text.
                trackTitleView = null;
                // When not yet bound, a bind is requested with the play intent, and serviceBinding
                // keeps onStart from binding a second time. When already bound, the UI is
                // refreshed at once.
                if(!serviceBound)
                {
                    serviceBinding = true;
                    bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
                }
                else
                    refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected in it
     * when both describe the same playlist.
     *
     * @param   newPlaylist The playlist that was just loaded.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // The service receives newPlaylist unless it already holds a playlist that is unequal to
        // this activity's and does not match newPlaylist. In that case the method returns without
        // changing anything.
        if(audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.prepare();
                // When the service's playlist equals this activity's playlist, no index is copied
                // and only the player state is carried over.
                if(!servicePlaylist.isEqualTo(playlist))
                {
                    if(!servicePlaylist.matches(newPlaylist))
                        return;

                    // The service's index is kept if that slot of newPlaylist holds the item the
                    // service is playing. Otherwise the item is looked up, first as an object and
                    // then by URI. For example, the service is at index 4 playing item X, and
                    // newPlaylist has X at 2. Slot 4 differs, indexOf finds 2, and 2 becomes
                    // current.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if(trackIndex == -1 || !AudioItem.matches(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if(trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                        else
                            trackIndex = -1;
                    }

                    // An index of -1, or one out of range, leaves newPlaylist's current index
                    // unchanged.
                    if(newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(3);
        }
    }

    void setTimeText(String timeText)
    {
        // The time view is found lazily and cached. Unlike trackTitleView and seekBar, onStop does
        // not clear it.
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    /**
     * Retrieves a suitable name for one of the supported system sound file types.
     *
     * @param   soundType Either {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}, or
     *          {@link RingtoneManager#TYPE_ALARM}.
     *
     * @return  A suitable name for the requested type; if the input type is not valid an exception is thrown.
     * @see #setAsSound
     */
    private String getSoundTypeName(int soundType)
    {
        String soundName;

        switch(soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return soundName;
    }

    /**
     * Updates the text used to identify the current track or stream.
     *
     * @param   statusInfo Status info supplied by the service via broadcast.
     */
    void setTrackTitle(String statusInfo)
    {
        // statusText is kept even when the title view is missing, so onSaveInstanceState can store
        // it and onCreate can apply it again.
        statusText = statusInfo;

        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if(trackTitleView != null)
            trackTitleView.setText(statusInfo);
    }

    /**
     * Asks the playlist manager service to expand the playlist from the track resources and save it afterwards.
     * <p/>
     * If the playlist cannot be built an error toast is shown and the list is populated with what is available.
     *
     * @see #onOptionsItemSelected
     */
    final void expandPlaylist()
    {
        // The intent uses the application context, while loadPlaylist and savePlaylist build
        // theirs with the activity.
        Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio6779_PlaylistManager.class);
        // Unlike the local build in onCreate, addTracks is not called here. The track resource ids
        // are sent to the service in the intent instead.
        Playlist newPlaylist = new PlaylistExpander(this).setPath("Radio6779/radio_playlist_179977_128364_6779")
                                                 .setOrigin(PlaylistOrigin.AUTOMATIC)
                                                 .setPlayOrder(getPlaylistMode())
                                                 .setRepeatMode(RepeatMode.OFF)
                                                 .setOwner(getClass().getName())
                                                 .build();
        if(newPlaylist != null)
        {
            // The new playlist goes to the manager through its static setter before startService,
            // the same route savePlaylist uses.
            Radio6779_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // Pass the track resources so the service can build the playlist.
            //
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", R.array.Radio6779_track_files);
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio6779_track_titles);
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio6779_track_descriptions);
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio6779_track_types);
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", "Radio6779_playlist.json");
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // The spinner stays until hideRefreshSpinner runs. If the refresh item does not exist
            // yet, refreshPending defers the spinner until onCreateOptionsMenu.
            showRefreshSpinner();
        }
        else
        {
            // A failed build still populates the list, using whatever playlist is already held,
            // which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Retrieves the mode in which items should be played.
     * <p/>
     * The order is the playlist's, else the service's, else sequential.
     *
     * @return The mode to be used when playing this playlist.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder mode = null;
        if(mode == null)
        {
            // In onCreate's local build, playlist is still null when this runs, so the order comes
            // from the service if one is set, else SEQUENTIAL.
            if(playlist != null)
                mode = playlist.getPlayOrder();
            else if(audioService != null)
                mode = audioService.getPlayOrder();
            else
                mode = PlayOrder.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Saves the list position and player state to the activity preferences.
     *
     * @see #onPause
     */
    private void savePlayerState()
    {
        // Records the first visible row and the top pixel offset of its view, which populateList
        // passes to setSelectionFromTop. With no child view the offset is 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View listView = getListView().getChildAt(0);
        int listTop = listView == null ? 0 : listView.getTop();

        SharedPreferences audioPrefs = getPreferences(MODE_PRIVATE);
        if(audioPrefs != null)
        {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
 
                // Player state, as an enum name, and the current index are added only when a
                // playlist exists.
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                // commit writes before returning. onPause relies on this call, so the position is
                // on disk by the time the activity is paused.
                editor.commit();
            }
        }
    }
    
    /**
     * Determines whether or not the current device has a cellular phone.
     *
     * @return boolean <code>true</code> if the device can place cell calls; <code>false</code> otherwise.
     * @see #setAsSound
     */
    private boolean hasCellularPhone()
    {
        // A missing TelephonyManager counts as having a phone. Only a reported PHONE_TYPE_NONE
        // blocks ringtones.
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a share intent describing the track that is currently playing or selected.
     * <p/>
     * If there is currently no track a generic description is used.
     *
     * @return Intent A send intent containing the description.
     */
    private Intent createShareIntent()
    {
        String trackInfo = "";

        // Text comes from the first source available. The first is the service's now playing text
        // plus a shareable URI, used whenever the service has a track, even for another playlist.
        // Next is the playlist's current item through buildNowPlayingText, and last is the
        // activity title. Service text equal to no_track is ignored, so that branch may yield only
        // the URI.
        if(audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                trackInfo = getString(R.string.listening_to, nowPlaying);

            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.hasShareableUri())
            {
                if(trackInfo.length() > 0)
                    trackInfo += " ";
                trackInfo += item.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1)
            trackInfo = buildNowPlayingText(playlist.getCurrentItem());

        // buildNowPlayingText returns the formatted listening_to text, so this fallback mainly
        // covers an empty service branch and the case with no current track at all.
        if(trackInfo.length() == 0)
            trackInfo = getString(R.string.listening_to, ActionBarUtils.getActivityTitle(this, sectionIndex));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackInfo);

        return intent;
    }

    /**
     * Shows the indeterminate progress view on the refresh action item, or remembers to do so once it exists.
     *
     * @see #onCreateOptionsMenu
     */
    private void showRefreshSpinner()
    {
        // refreshMenuItem exists only after onCreateOptionsMenu has run with needRefreshAction
        // set. Until then the request is kept in refreshPending and applied there.
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
            refreshPending = true;
    }

    /**
     * Removes the progress view from the refresh action item.
     */
    final void hideRefreshSpinner()
    {
        // Clearing refreshPending as well keeps a later onCreateOptionsMenu from starting a
        // spinner for a finished job. onStop calls this too.
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshPending = false;
    }

    /** Starts blinking the time display. */
    void startBlinking()
    {
        // Needs the time view to be found already, so a blink requested before setTimeText or
        // refreshPlaybackUi has run does nothing.
        if(blinkTimer != null && timeCurrentView != null)
        {
            blinkTimer.start();
        }
    }

    /** Resets the seek bar and time display to the start. */
    void resetProgress()
    {
        // Zero progress and 0:00 text, the same text refreshPlaybackUi shows when the service
        // reports no position.
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /** Stops blinking the time display and shows it. */
    void stopBlinking()
    {
        if(blinkTimer != null)
            blinkTimer.stop();
        // Forces the time view visible, so stopping in the middle of a blink does not leave it
        // hidden.
        if(timeCurrentView != null)
            timeCurrentView.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the track title, time display and play/pause buttons from the service state.
     */
    final void refreshPlaybackUi()
    {
        // Does nothing unless the service holds this activity's playlist, so the buttons and time
        // stay as they were while another playlist plays.
        if(audioService != null && isPlayingThisPlaylist())
        {
            if(audioService.hasCurrentTrack())
            {
                // The title is pushed only when no title view is cached. playTrack and onStop set
                // the cache to null to force this.
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                // A position of -1 means none is known and shows 0:00.
                if(position != -1)
                    setTimeText(TimeFormatter.formatMillis(position));
                else
                    setTimeText("0:00");

                // While playing, updateTimeRunnable is posted on the time view to run one second
                // later. It is posted only once that view has been found.
                if(audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
                }
            }
            else
                setTimeText("0:00");

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the current playlist to file to be resumed later.
     *
     * @see #onStop
     */
    final void savePlaylist()
    {
        // The playlist goes to the manager through the static setter before SAVE starts. onStop
        // calls this only for an expandable playlist when the manager is neither saving nor
        // expanding.
        Intent intent = new Intent("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.SAVE", null, this, Radio6779_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", "Radio6779_playlist.json");
        Radio6779_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Only forwards to the superclass, and no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * AdHelper is told about the back press before the default handling runs.
     */
    @Override
    public void onBackPressed()
    {
        AdHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the control buttons and indicator boxes by view id. Play, pause and stop send the
     * service's own action intents, so the service keeps the real player state. Prev and next go
     * to the service only when it is playing this playlist. Otherwise they just move the selection
     * locally and redraw the list.
     */
    @Override
    public void onClick(View v)
    {
        if(v != null)
        {
            int id = v.getId();
            if(id == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);

                    String action = audioService.getPlayAction();
                    Intent intent = new Intent(action, null, this, audioService.getClass());
                    // Without a playlist the index is 0. Player type 3 is passed both through
                    // setPlayerType and as the PLAYER_TYPE extra.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            }
            else if(id == R.id.pause)
            {
                if(audioService != null)
                {
                    String action = audioService.getPauseAction();
                    startService(new Intent(action, null, this, audioService.getClass()));
                }
            }
            else if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    String action = audioService.getStopAction();
                    startService(new Intent(action, null, this, audioService.getClass()));
                }
            }
            else if(id == R.id.prev)
            {
                // audioService is non-null here, because isPlayingThisPlaylist has already checked
                // it.
                if(isPlayingThisPlaylist())
                {
                    String action = audioService.getRewindAction();
                    startService(new Intent(action, null, this, audioService.getClass()));
                }
                else if(playlist != null)
                {
                    // Only the selection moves. Nothing plays until play is pressed, which then
                    // starts the playlist's current index.
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if(id == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    String action = audioService.getSkipAction();
                    startService(new Intent(action, null, this, audioService.getClass()));
                }
                else if(playlist != null)
                {
                    // next with MANUAL moves the selection the same way, and notifyDataSetChanged
                    // redraws the rows.
                    playlist.next(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if(id == R.id.indicator_shuffle_box)
            {
                // Advance to next playback mode.
                //
                if(getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, "Shuffle is off.");
            }
            else if(id == R.id.indicator_repeat_box)
            {
                // Advance to next repeat mode.
                //
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // cycle starts from OFF, so the first press selects ONE_TRACK.
                switch(repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the row position set in onCreateContextMenu, and the group id holds the
     * action. Adding listOffset gives the playlist index: with listOffset 0, row 3 targets track
     * 3. An id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;

        int listIndex = item.getItemId();
        if(listIndex != -1)
        {
            int adjustedIndex = listOffset + listIndex;

            switch(item.getGroupId())
            {
                // Track info: storing the item in pendingItem and showing the progress dialog
                // makes onPrepareDialog start the fetch for it.
                case 6:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(adjustedIndex);
                        if(audioItem != null)
                        {
                            audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                // Groups 1 to 3 check their flags again, matching onCreateContextMenu, which adds
                // them only when enabled.
                case 1:
                    if(ringtoneEnabled)
                        setAsSound(adjustedIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if(notificationEnabled)
                        setAsSound(adjustedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if(alarmEnabled)
                        setAsSound(adjustedIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    if(shareEnabled)
                    {
                        // Shares the chosen row's item, which need not be the one playing. The
                        // text is built the same way as the playlist fallback in
                        // createShareIntent.
                        Intent intent = null;
                        if(playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(adjustedIndex);
                            if(audioItem != null)
                            {
                                // Build a description from actual track info.
                                //
                                String trackInfo = buildNowPlayingText(audioItem);
                                if(trackInfo.length() == 0)
                                    trackInfo = getString(R.string.listening_to, ActionBarUtils.getActivityTitle(this, sectionIndex));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (intent != null)
                            // This does not have to be the current track; it can be any one in the playlist.
                            startActivity(intent);
                    }
                    break;
                // Groups 11 and 12 download a non-live, downloadable item through the bound cache
                // service, or with a DOWNLOAD intent when none is bound. They differ only in the
                // last download argument and the AUTOPLAY extra: true for 11 and false for 12.
                case 11:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(adjustedIndex);
                        if(audioItem != null && audioItem.isDownloadable())
                        {
                            boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                            if(!isLiveStream)
                            {
                                if(audioCacheService != null)
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                else
                                {
                                    String action = "com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD";
                                    Intent serviceIntent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", true);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(adjustedIndex);
                        if(audioItem != null && audioItem.isDownloadable())
                        {
                            boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                            if(!isLiveStream)
                            {
                                if(audioCacheService != null)
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                else
                                {
                                    String action = "com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD";
                                    Intent serviceIntent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", audioItem.getUri());
                                    serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling works only through the bound cache service. Without one, nothing is
                // sent.
                case 13:
                    if(playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(adjustedIndex);
                        if(audioItem != null)
                            audioCacheService.cancelDownload(audioItem.getUri());
                    }
                    break;
                // Groups 14 and 15 both play the selected track through playTrack.
                case 14:
                    playTrack(adjustedIndex);
                    break;
                case 15:
                    playTrack(adjustedIndex);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds. For any other row nothing happens.
                case 16:
                    if(audioService != null && playlist != null)
                    {
                        boolean isTargetTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(adjustedIndex);
                        if(isTargetTrack)
                        {
                            audioService.setPlayerType(3);
                            audioService.setCacheEnabled(false);

                            String action = audioService.getPauseAction();
                            startService(new Intent(action, null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if(audioService != null && playlist != null)
                    {
                        boolean isTargetTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(adjustedIndex);
                        if(isTargetTrack)
                        {
                            audioService.setPlayerType(3);
                            audioService.setCacheEnabled(false);

                            String action = audioService.getStopAction();
                            startService(new Intent(action, null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // Reset the saved position of the selected track, and of the player if it is the
                    // track being played.
                    //
                    if(audioService != null && playlist != null)
                    {
                        boolean isTargetTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(adjustedIndex);
                        boolean changedItem = false;
                        if(isTargetTrack)
                        {
                            audioService.setPlayerType(3);
                            audioService.setCacheEnabled(false);

                            // For the playing track the player seeks to 0 and the cached progress
                            // is reset. For any other row only the cached progress is reset, and
                            // that needs the cache service.
                            audioService.seekTo(0);

                            if(audioCacheService != null)
                            {
                                String fromUri = playlist.getItemUri(adjustedIndex);
                                audioCacheService.setProgress(fromUri, 0);
                            }

                            changedItem = true;
                        }
                        else if(audioCacheService != null)
                        {
                            String fromUri = playlist.getItemUri(adjustedIndex);
                            audioCacheService.setProgress(fromUri, 0);

                            changedItem = true;
                        }

                        // The adapter is notified only when something was actually reset.
                        if(changedItem)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deleting uses the bound cache service when present, and otherwise a DELETE
                // intent, like the download groups.
                case 19:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(adjustedIndex);
                        if(audioItem != null)
                        {
                            if(audioCacheService != null)
                                audioCacheService.deleteFile(audioItem.getUri());
                            else
                            {
                                String action = "com.mivorio.dev128364.app179977.AudioCache.action.DELETE";
                                Intent serviceIntent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", audioItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            result = super.onContextItemSelected(item);

        return result;
    }

    /**
     * Builds the UI, then either starts a load through the manager or builds the playlist locally.
     * Binding the service is left to onStart, so audioService is usually still null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the radio controls into the music controls placeholder.
        //
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null)
        {
            // The stub is replaced by the radio controls layout. NO_ID leaves the inflated view's
            // own id in place, and its children such as track_title keep their own ids.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);

            View inflated = viewStub.inflate();
            if (inflated == null)
                viewStub.setVisibility(View.GONE);
            else
            {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null)
                {
                    try
                    {
                        title.setTextColor(ColorUtils.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // The color is a hardcoded value,
                        // so we know the exception will not occur.
                    }
                }

            }
        }

        // Play, pause and stop are wired to onClick, which also handles the ids for prev, next and
        // the indicator boxes.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);

        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);

        // sectionIndex is read only once, and -1 marks it as not yet read.
        if(sectionIndex == -1)
            sectionIndex = ActionBarUtils.getSectionIndex(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarUtils.setupActionBar(actionBar, false, sNavigationMenu.hasParent(this, "list"));
            ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
        }

        ListView listView = getListView();
        // Registering enables the long-press menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio6779_background_image);

        View frosting = findViewById(R.id.background_frosting);
        // An ARGB color whose alpha byte is 0x7F, so the frosting is partly transparent over the
        // background image.
        if(frosting != null)
            frosting.setBackgroundColor(0x7F333333);

        // Restore persistent info.
        //
        boolean restoringTrackInfo;
        // Restores the track info and refresh state saved by onSaveInstanceState. The list scroll
        // state is restored separately in onRestoreInstanceState.
        if(savedInstanceState != null)
        {
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            // A pending fetch counts as restoring track info even when the dialog was not showing.
            restoringTrackInfo = pendingItem != null ? true : wasShowingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);

            // Restoring refreshPending lets onCreateOptionsMenu resume the spinner after
            // recreation.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
            restoringTrackInfo = false;

        // resumePending starts false on every creation, so no automatic playback happens unless it
        // is set later.
        resumePending = false;

        // When the manager is idle, the loading path is chosen here. When it is busy, its result
        // arrives by broadcast, and only the refresh state is set up.
        if(!Radio6779_PlaylistManager.isLoading(this))
        {
            // Expandable playlists are loaded through the playlist manager service; others are built locally.
            //
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio6779_track_types, R.array.Radio6779_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;

                // 86400000 ms is 24 times 60 times 60 times 1000, which is one day. A normal start
                // accepts a saved file up to a day old, while showing or restoring track info
                // passes 0.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAge);
            }
            else // Use the local track list provided.
            {
                // A non-expandable playlist is built at once from the track resource arrays, and
                // the list is filled right away.
                playlist = new PlaylistExpander(this).setPath("Radio6779/radio_playlist_179977_128364_6779")
                                            .addTracks(this, R.array.Radio6779_track_files, R.array.Radio6779_track_titles, R.array.Radio6779_track_descriptions, R.array.Radio6779_track_types)
                                            .setOrigin(PlaylistOrigin.AUTOMATIC)
                                            .setPlayOrder(getPlaylistMode())
                                            .setRepeatMode(RepeatMode.OFF)
                                            .setOwner(getClass().getName())
                                            .build();
                populateList(listView);
            }
        }
        else
        {
            // Only a fresh start recomputes expandability. After recreation, the saved flags
            // restored above are kept.
            if(savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio6779_track_types, R.array.Radio6779_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Still expanding? If so, put in progress mode until task complete.
            //
            if(Radio6779_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.setUp(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);

        AppTracker.start(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null)
            screenRotation = display.getRotation();
    }

    /**
     * Entries use the row position as the item id, not the adjusted index, and
     * onContextItemSelected adds listOffset back. Nothing is added for an invalid index. The track
     * info entry needs a non-null item, the ringtone entry also needs hasCellularPhone, and each
     * other entry needs its flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // menuInfo is cast to AdapterContextMenuInfo, which the ListView supplies after
        // registerForContextMenu in onCreate.
        AdapterView.AdapterContextMenuInfo rowInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position = rowInfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if(audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, rowInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if(ringtoneEnabled && hasCellularPhone())
                menu.add(1, rowInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);

            if(notificationEnabled)
                menu.add(2, rowInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);

            if(alarmEnabled)
                menu.add(3, rowInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);

            if(shareEnabled)
                menu.add(4, rowInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are created once per id through showDialog and then prepared again by
     * onPrepareDialog every time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch(id)
        {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is replaced whenever this dialog is created, so onPrepareDialog
                // and onSaveInstanceState look in the current view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                                      .setView(trackInfoView)
                                                      .setPositiveButton(android.R.string.ok, new Radio6779ResetFlagOnClickListener(this))
                                                      .setOnCancelListener(new Radio6779ResetFlagOnCancelListener(this))
                                                      .create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by a listener built with this
                // activity.
                progressDialog.setOnCancelListener(new Radio6779CancelTaskDialogListener(this));

                dialog = progressDialog;

            // The progress case has no break and falls into default. dialog is already set, so the
            // null check keeps it and super is not called.
            default:
                if(dialog == null)
                    dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the menu, then removes the share and refresh items when they are not wanted, before
     * the shared items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                // Get the ShareActionProvider instance that will be used to create a share Intent
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

                // Share history is kept in a named file. The share intent is built once here, so
                // it describes the track as of menu creation.
                shareProvider.setShareHistoryFileName("share_history.xml");

                // Set an intent to the share provider
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        else
            menu.removeItem(R.id.share);

        // Add the shared action bar menu items.
        ActionBarUtils.addCommonMenuItems(inflater, menu, false);

        // Set the refresh menu item to resume any pending refreshing action.
        if(needRefreshAction)
        {
            // Capturing the refresh item here is what lets showRefreshSpinner work. A spinner
            // requested earlier is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Set spinner if in progress, the menu may not have existed the last time this was called
            if(refreshPending)
                showRefreshSpinner();
        }
        else
        {
            // Without a refresh action, the item is removed and the reference cleared, so spinner
            // requests only set refreshPending.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops references. The background image's drawables are cleared,
     * so the destroyed view no longer holds them.
     */
    @Override
    protected void onDestroy()
    {
        AdHelper.onDestroy(this);

        super.onDestroy();

        if(infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        audioService = null;

        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's track: with listOffset 0, tapping row 2 plays track 2. Negative
     * adjusted positions are skipped.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        int adjustedPosition = listOffset + position;
        if(adjustedPosition >= 0)
            playTrack(adjustedPosition);

        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Items that only change modes set result to false, so the shared ActionBarUtils handler and
     * then the superclass also see them. For example, shuffle_mode_on sets SHUFFLE and still
     * reaches ActionBarUtils.handleMenuItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean result = true;
        switch(item.getItemId())
        {
            case R.id.stop:
                if(audioService != null)
                {
                    String action = audioService.getStopAction();
                    startService(new Intent(action, null, this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so populateList can restore it when
                // the new playlist arrives.
                savePlayerState();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            // The repeat items need a playlist. Without one they are passed on like unknown items.
            case R.id.repeat_mode_off:
                if(playlist != null)
                    setRepeatMode(RepeatMode.OFF, null);
                else
                    result = false;
                break;
            case R.id.repeat_mode_single:
                if(playlist != null)
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    result = false;
                break;

            case R.id.repeat_mode_all:
                if(playlist != null)
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    result = false;
                break;
            case R.id.goto_current_track:
                // goto_current_track only shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                result = false;
                break;
        }

        if(!result)
        {
            // Try handling as a shared action bar item
            result = ActionBarUtils.handleMenuItem(this, item);
            if(!result)
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause()
    {
        // The list position is saved on every pause, so it is stored even if the activity never
        // resumes.
        AdHelper.pause();
        AdHelper.onPause(this);

        super.onPause();

        savePlayerState();

        retainingConfig = false;
    }

    /**
     * For DIALOG_TRACK_INFO it fills each section of the info view. For DIALOG_TRACK_INFO_PROGRESS
     * it starts the fetch, picking a remote, asset or file task by the item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Update any dynamic views before the dialog is shown.
        //
        switch(id)
        {
            case DIALOG_TRACK_INFO:
                // The fields are filled only while showingTrackInfo is set. Otherwise the view
                // keeps its earlier contents.
                if(showingTrackInfo && trackInfoView != null)
                {
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(titleTextView != null)
                    {
                        // An empty title shows track_has_no_title instead of being hidden like the
                        // other sections.
                        if((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                            titleTextView.setText(trackInfoTitle);
                        else
                            titleTextView.setText(getString(R.string.track_has_no_title));
                    }

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section shows or hides its heading, line and text together, so
                    // a missing artist leaves no empty heading behind.
                    if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.VISIBLE);

                        if(lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if(artistTextView != null)
                        {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.GONE);

                        if(lineView != null)
                            lineView.setVisibility(View.GONE);

                        if(artistTextView != null)
                            artistTextView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.VISIBLE);

                        if(lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if(albumTextView != null)
                        {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.GONE);

                        if(lineView != null)
                            lineView.setVisibility(View.GONE);

                        if(albumTextView != null)
                            albumTextView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if((trackInfoYear != null) && (trackInfoYear.length() > 0))
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.VISIBLE);

                        if(lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if(yearTextView != null)
                        {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.GONE);

                        if(lineView != null)
                            lineView.setVisibility(View.GONE);

                        if(yearTextView != null)
                            yearTextView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.VISIBLE);

                        if(lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if(shoutcastTextView != null)
                        {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.GONE);

                        if(lineView != null)
                            lineView.setVisibility(View.GONE);

                        if(shoutcastTextView != null)
                            shoutcastTextView.setVisibility(View.GONE);
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.VISIBLE);

                        if(lineView != null)
                            lineView.setVisibility(View.VISIBLE);

                        if(descriptionTextView != null)
                        {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);

                            // The scroll restore is posted rather than run inline, so it runs
                            // after the current layout pass has sized the description.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null)
                                scrollView.post(new Radio6779ScrollToPositionTask(this, scrollView));
                        }
                    }
                    else
                    {
                        if(headingView != null)
                            headingView.setVisibility(View.GONE);

                        if(lineView != null)
                            lineView.setVisibility(View.GONE);

                        if(descriptionTextView != null)
                            descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                final AudioItem item = pendingItem;
                if(item != null)
                {
                    // Live streams are read remotely from their URI on a background task.
                    if(item.getTrackType().isLiveStream())  // Stream?
                    {
                        pendingItem = item;

                        Radio6779StreamInfoCallback callback = new Radio6779StreamInfoCallback(this, item);

                        RemoteTrackTask remoteTask = new RemoteTrackTask(callback);
                        infoTask = remoteTask;

                        // Read the stream info on a background thread.
                        remoteTask.execute(new String[] { item.getUri() });
                    }
                    else
                    {
                        pendingItem = item;

                        TrackInfoCallback callback = new TrackInfoCallback(this, item);

                        if(item.isAsset())  // Local asset?
                        {
                            AssetTrackTask assetTask = new AssetTrackTask(callback);
                            infoTask = assetTask;

                            try
                            {
                                String filename = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // The asset path joins folder and file name: folder music and file
                                // a.mp3 give music/a.mp3. A null or empty folder leaves the name
                                // unchanged.
                                String resolvedName = folder == null || "".equals(folder) ? filename : folder + "/" + filename;

                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor, which sends control to the catch below.
                                AssetFileDescriptor fileDescriptor = getAssets().openFd(resolvedName);
                                assetTask.execute(new AssetFileDescriptor[] { fileDescriptor });
                            }
                            catch(IOException e)
                            {
                                // On failure the task and pending item are cleared, and the error
                                // runnable is posted to the handler rather than run during dialog
                                // preparation.
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;

                                if(handler != null)
                                {
                                    ErrorPostRunnable runner = new ErrorPostRunnable(this, item);
                                    handler.post(runner);
                                }
                            }
                        }
                        else
                        {
                            FileTrackTask fileTask = new FileTrackTask(callback);
                            infoTask = fileTask;

                            // Read the track info on a background thread.
                            fileTask.execute(new String[] { item.getUri() });
                        }
                    }
                }
                else if(handler != null) // no pending item
                {
                    // With no pending item, an error task built with this activity is posted
                    // instead.
                    handler.post(new Radio6779TrackInfoErrorTask(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Only forwards to the superclass. The menu contents are decided in onCreateOptionsMenu.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists check the manager's status. EXPANDED rebuilds through
     * expandPlaylist, SAVED loads the file accepting up to one day of age, and other statuses do
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if(playlistExpandable)
        {
            AdHelper.restart();

            PlaylistStatus expandResult = Radio6779_PlaylistManager.readStatus(this);
            if(expandResult == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(expandResult == PlaylistStatus.SAVED)
                // A file has already been saved, load it instead of rebuilding.
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is kept until onResume, which runs after this method and applies it to
        // the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);

            // Once restored the saved value is no longer needed.
            //
            savedListState = null;
        }

        AdHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that state is being retained for a configuration change. onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The state is also kept in savedListState, so onResume applies it if the activity resumes
        // without being recreated.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // pendingItem is saved only when set, and onCreate treats its presence as a track info
        // restore.
        if(pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        if(showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null)
            {
                // The offset is read from the live view only while the dialog is showing.
                // Otherwise the key is left out and onCreate reads 0.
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

        // The refresh flags are saved so that recreation keeps the refresh item and any running
        // spinner.
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START action and registers the three receivers. onStop undoes
     * each step, so every start is paired with one stop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AdHelper.onStart(this);

        ActionBarUtils.selectSection(getSupportActionBar(), sectionIndex);

        // Retrieve the player type used by this instance.
        //
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // serviceBinding prevents a second bind while one from playTrack or an earlier start is
        // still pending.
        if(!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            String action = "com.mivorio.dev128364.app179977.audio.action.START";
            Intent intent = new Intent(action, null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Register custom broadcast receivers.
        //
        if(audioServiceReceiver == null)
        {
            // The audio receiver listens for state, now playing text, position, track and error
            // broadcasts from the service.
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio6779$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if(setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio6779$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if(playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio6779$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // The UI is refreshed at once, though audioService may only be set later, when the
        // connection reports.
        refreshPlaybackUi();
    }

    /**
     * Undoes onStart: saves the playlist when allowed, cancels the cache check, unbinds,
     * unregisters the receivers and drops cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // Save the playlist to file unless the playlist manager is still busy with it.
        //
        if(playlistExpandable && !Radio6779_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if(cacheStateTask != null)
        {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // Both flags are reset, so the next onStart binds again.
        if(serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Remove custom broadcast receivers.
        //
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Free cached references to UI elements.
        //
        trackTitleView = null;
        // These views are looked up again after a restart. timeCurrentView and the button
        // references are kept.
        seekBar = null;

        hideRefreshSpinner();

        AdHelper.stop();
    }

    /**
     * Left empty, so leaving through the home key triggers nothing extra here.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }
}
