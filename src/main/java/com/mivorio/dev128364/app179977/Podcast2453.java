/*
 * Shows a podcast's episode list and drives playback through a bound audio service and a bound
 * download cache service. `onCreate` builds the list either from static resource arrays or by
 * asking a playlist manager service to load or expand a saved playlist, whose result arrives later
 * as a broadcast. `onStart` binds both services and registers four broadcast receivers, and
 * `onStop` saves the playlist, unbinds and unregisters them. The click handlers and menus all read
 * the shared `playlist`, `audioService` and `cacheService` fields, and each may be null until a
 * load or connection completes, so nearly every path checks them first. Track metadata is fetched
 * asynchronously under dialog id 3 and shown in dialog id 2, and those fields survive recreation
 * through the saved Bundle.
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
import java.util.Date;

public class Podcast2453 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this activity shares one builder; here it is consulted only in
     * `onCreate` to decide whether the action bar shows an up affordance.
     */
    private static NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();
    /**
     * Inflated in `onCreateDialog` for id 2 and filled in `onPrepareDialog`; it stays null until
     * that dialog has been created once.
     */
    private View trackInfoView; // Item 2 track info dialog view
    /**
     * Read from the scroll view in `onSaveInstanceState` while the info dialog is showing and
     * restored in `onCreate`; it is package-visible and this activity is handed to
     * `ScrollToSavedPosition` when the description row is shown.
     */
    int trackInfoScrollY; // Item 2 Track info dialog saved scroll position
    /**
     * The `trackInfo*` strings are written into and read back from the saved Bundle, and
     * `onPrepareDialog` shows a row for each non-empty one; a null or empty title shows a
     * placeholder string instead of hiding the row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose metadata is being fetched; it is set before `showDialog(3)` and saved as
     * "GettingTrackInfo", so a recreated activity reopens the track info flow. It is cleared when
     * the asset cannot be opened and in `onDestroy`.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task started in `onPrepareDialog`; `onDestroy` cancels it so its
     * callback does not outlive the activity.
     */
    Cancellable currentTask;
    /**
     * True when the track resource arrays describe a playlist the manager service can expand; it
     * decides whether `onRestart` reloads and whether `onStop` saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next `populateList` may start track 0 and then resets it; `onCreate` sets it
     * to false.
     */
    boolean needsReload;
    /**
     * Started by `startCacheStateTask` and cancelled and cleared in `onStop`.
     */
    Podcast2453RefreshCacheTask cacheStateTask;
    /**
     * Set true in `onRetainNonConfigurationInstance` and back to false in `onPause`.
     */
    private boolean retainingConfig;
    /**
     * List scroll state saved in `onSaveInstanceState`, read back in `onRestoreInstanceState`,
     * applied once in `onResume` and then nulled so it is not applied again.
     */
    private Parcelable listState;
    /**
     * Refresh action item, null when the options menu has not been built or when
     * `needRefreshAction` removed it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Pending request to show the refresh spinner once `refreshMenuItem` exists; it is saved as
     * "StartProgressWhenActionReady" so a spinner requested before recreation is shown again.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; it follows `playlistExpandable` and is
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; together with `trackInfoItem` it
     * decides in `onCreate` whether to skip the playlist's maximum age.
     */
    boolean showingTrackInfo;
    /**
     * Added to every list position to turn it into a playlist index in the context menu handlers
     * and in `onListItemClick`.
     */
    private int playlistOffset;
    /**
     * Playlist shown in the list; it is null while an expandable playlist is still loading.
     */
    Playlist playlist;
    AudioCache audioLoadTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingImage;
    private String statusText;
    /**
     * Bound audio service, null until the connection delivers it and set back to null in
     * `onDestroy`; every use is guarded by a null check or by `isCurrentPlaylistPlaying`.
     */
    AudioService audioService;
    private Podcast2453$AudioServiceReceiver audioServiceReceiver;
    /**
     * `cacheBound` and `cacheBindRequested` keep `onStart` from issuing a second cache bind before
     * `onStop` unbinds and resets both.
     */
    boolean cacheBound;
    private boolean cacheBindRequested;
    AudioCacheService cacheService;
    private Podcast2453$AudioCacheServiceReceiver cacheReceiver;
    private Podcast2453$SetRingtoneReceiver ringtoneReceiver;
    private Podcast2453$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means not yet resolved; `onCreate` asks `ActionBarUtils` for the real section only in
     * that case.
     */
    int sectionIndex = -1;
    /**
     * Refreshed from preferences on every `onStart`.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast is reused so quick repeat-mode taps replace the message instead of queuing several
     * toasts.
     */
    private Toast toast;
    /**
     * `serviceBound` and `bindingInProgress` together keep `startAudioService` and `playTrack`
     * from binding twice; `onStop` clears both after unbinding.
     */
    boolean serviceBound;
    private boolean bindingInProgress;
    /**
     * The ringtone, notification and alarm flags default to false and gate the matching context
     * menu actions; sharing defaults to on, the share action in the options menu defaults to off.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled;
    /**
     * Static, so the download option applies to every instance of this activity.
     */
    static boolean downloadEnabled = true;
    boolean blinkVisible;
    /**
     * Created with the activity on the thread that constructs it, so posted runnables run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until `onCreate` reads the default display's rotation.
     */
    private int rotation = -1;


    // Connection to the audio service
    private ServiceConnection audioConnection = new Podcast2453ServiceConnection(this);


    // Connection to the audio cache service
    private ServiceConnection cacheConnection = new Podcast2453CacheServiceConnection(this);


    // Indicators for playback status
    private ProgressTimer blinkTimer = new ProgressTimer(new PlayingIndicatorBlink(
            this));

    /**
     * Runnable that receives this activity and is kept package-visible.
     */
    Runnable progressRunnable = new PlaybackProgressUpdater(this);

    /**
     * Delegates to `TimeFormatter.formatMillis`; the position is in milliseconds.
     */
    static String formatTime(int position) {
        return TimeFormatter.formatMillis(position);
    }

    /**
     * Builds a "listening to" line for sharing: title, then any present album, artist and
     * parseable date inside parentheses joined by commas, then a space and the URI. For a title
     * "Ep 1", no album, artist "Ann" and a parseable date, it yields "Ep 1 (Ann, <short date>)
     * <uri>" before wrapping; a title with no extras yields "Ep 1 <uri>". With no title the URI
     * alone is wrapped, and a null item or empty URI wraps an empty string.
     */
    private String describeItem(AudioItem currentAudioItem) {
        String stationName = "";

        if (currentAudioItem != null) {

            stationName = currentAudioItem.getTitle();
            if (stationName != null && stationName.length() > 0) {

                String album = currentAudioItem.getAlbum();
                String artist = currentAudioItem.getArtist();
                String year = currentAudioItem.getPubDate();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                // A publication date only counts when `DateParser` can parse it, so an unparseable
                // string neither adds parentheses nor a stray comma.
                boolean hasYear = (year != null && year.length() > 0 && DateParser.parse(year) != null);

                // The three branches pick which field opens the list so that a comma never comes
                // first: album leads if present, otherwise artist, otherwise only the date.
                if (hasAlbum || hasArtist || hasYear) {

                    stationName += " (";
                    if (hasAlbum) {
                        stationName += album;
                        if (hasArtist) {
                            stationName += ", " + artist;
                        }
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            // Formats with the abbreviated date-only flags in the device locale;
                            // the date is parsed again here rather than kept from the check above.
                            String formattedDate = DateUtils.formatDateTime(this,
                                    date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                            stationName += ", " + formattedDate;
                        }
                    } else if (hasArtist) {
                        stationName += artist;
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            String formattedDate = DateUtils.formatDateTime(this,
                                    date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                            stationName += ", " + formattedDate;
                        }
                    } else if (hasYear) {
                        Date date = DateParser.parse(year);
                        String formattedDate = DateUtils.formatDateTime(this,
                                date.getTime(), DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        stationName += formattedDate;
                    }
                    stationName += ")";
                }

                // Puts a space between the description and the URI appended next.
                if (stationName.length() > 0) {
                    stationName += " ";
                }

                stationName += currentAudioItem.getUri();

            } else {
                // With no title the result is just the URI, or an empty string when the URI is
                // missing too.
                String uri = currentAudioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    stationName = currentAudioItem.getUri();
                } else {
                    stationName = "";
                }
            }
        } else {
            stationName = "";
        }

        // The station text is substituted into the `listening_to` format resource, so even an
        // empty station name still produces that resource's surrounding text.
        String listeningTo = getString(R.string.listening_to, stationName);
        return listeningTo;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid and that the item is not a live stream; then, for the ringtone type only, that the
     * device has telephony. Each failed check shows its own toast. On success the item, playlist
     * folder and type go to `SetRingtoneService`, whose outcome comes back as a RINGTONE_SET or
     * ERROR broadcast to the receiver registered in `onStart`.
     */
    private void setAsRingtone(int contextMenuIndex, int type) {
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {

                AudioItem item = null;
                // An index outside the playlist leaves `item` null, which reaches the "could not
                // get selected item" toast rather than an exception.
                if (playlist.isValidIndex(contextMenuIndex)) {
                    item = playlist.getItem(contextMenuIndex);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else {

                        // Don't allow ringtones on a wifi-only devices
                        TelephonyManager manager =
                            (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having telephony, so only a device
                        // that reports PHONE_TYPE_NONE is blocked, and only for ringtones;
                        // notification and alarm sounds still go through.
                        boolean hasTelephony = manager == null
                                || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

                        if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();

                        } else {
                            // The work is done in a service started with an explicit Intent, so
                            // the activity does not wait for the copy or the ringtone update.
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);

                        }

                    }

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing how old a saved
     * copy may be in milliseconds. Nothing is returned here; the result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to `playlistReceiver`, which is registered
     * only between `onStart` and `onStop`.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.LOAD", null, this,
                Podcast2453_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
                "Podcast2453_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(serviceIntent);
    }

    /**
     * On first use it creates the adapter with the current playlist and cache service as status
     * provider; later calls swap the playlist in place and attach the cache service once it is
     * bound. It then restores the scroll position written by `savePlaybackState`, and when
     * `needsReload` is set and both the playlist and the service exist, it may start the first
     * track.
     */
    void populateList(ListView list) {
        if (list != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService,
                        R.layout.podcast_list_row_podcast2453));

            } else {
                PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setStatusProvider(cacheService);
                    }
                }
            }

            // `getPreferences` is the activity's own private file, the same one
            // `savePlaybackState` writes; without saved values the list goes to row 0 with no
            // offset.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsReload && playlist != null && audioService != null) {

                boolean matchingPlaylist = playlist.matches(audioService
                        .getPlaylist());

                // Examples: service stopped starts track 0; paused on this same playlist leaves it
                // alone; paused on a different playlist starts track 0 here; playing anything is
                // never interrupted.
                if (audioService.isStopped() || (audioService.isPaused() && !matchingPlaylist)) {

                    playTrack(0);

                }

                // Cleared even when no track was started, so the automatic start is tried once per
                // request.
                needsReload = false;
            }
        }
    }

    /**
     * Applies the mode to the service and to the local playlist, each only if present, then stores
     * its name under REPEAT_MODE in a separate named preferences file; `commit` writes
     * synchronously on the calling thread. A null or empty announcement skips the toast, which the
     * options menu relies on.
     */
    private void setRepeatMode(RepeatMode mode, String announcement) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev128364.app179977.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (announcement != null && announcement.length() > 0) {

            if (announcement != null && announcement.length() > 0) {
                // Created lazily with empty text and reused, so the text is set before each
                // `show`.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(announcement);
                    toast.show();
                }
            }
        }

    }

    /**
     * Keeps the text in `statusText` so `onSaveInstanceState` can restore it, and caches the view
     * lookup; `playTrack` and `onStop` null the cached view so the next call finds it again in the
     * current layout.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the cache's
     * path for that URI exists on disk.
     */
    final boolean isCachedFilePresent(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks the index as current, reads the item from the list adapter, hands the playlist to the
     * service and sends it a play intent carrying the track index and, when the cache has saved
     * progress, a seek position. The adapter must already be set and the index must be a valid
     * adapter position. If the service is not bound yet nothing is sent, and only the playlist's
     * current index changes.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);

        if (selectedItem != null) {

            if (audioService != null) {

                audioService.setPlaylist(playlist);
                // Player type 2 and caching are set directly on the bound service before the
                // intent arrives, so the play request runs with these settings.
                audioService.setPlayerType(2);
                audioService.setCacheEnabled(true);

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);

                if (cacheService != null) {
                    int position = cacheService.getProgress(selectedItem.getUri());
                    // A negative progress means none is stored; 0 is still sent, so a track
                    // rewound to the start resumes from its beginning.
                    if (position >= 0) {
                        playIntent.putExtra("com.mivorio.dev128364.app179977.extra.SEEK_TO", position);
                    }
                }
                startService(playIntent);

                // Forces `setTrackTitle` to look the title view up again.
                trackTitleView = null;

                // When not bound yet, the same play intent is used to bind, so the connection is
                // established for later calls.
                if (!serviceBound) {
                    bindingInProgress = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Gives the service a newly loaded playlist while keeping its current track. When the service
     * holds this activity's `playlist` object the index is not remapped. When the service's
     * playlist does not match the new one the method returns without handing it over. Otherwise
     * the current index is remapped: if the service was at index 3 on item X and X now sits at
     * index 5, the new playlist's current index becomes 5. The service's player state is copied
     * across before handing over; a service with no playlist just receives the new one.
     */
    final void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // Find the service's current track in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // Reuses the old index only when it still points at the service's current item
                    // in the new list; otherwise it searches by item and then by URI.
                    if (index == -1 || !AudioItem.matches(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                // Falls back to a URI lookup when matching the item itself fails.
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index still at -1 leaves the new playlist's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(2);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws for any other value;
     * callers in this class pass only those three constants.
     */
    private String ringtoneTypeName(int type) {
        String name = "";
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Builds an empty playlist with this podcast's path, owner and the current play order, parks
     * it in the manager's static slot, and asks the manager service to fill it from the four track
     * resource arrays and save the result. The refresh spinner starts, and the outcome arrives as
     * a PLAYLIST_EXPANDED or ERROR broadcast. If the builder returns null, a toast is shown and
     * the list is repopulated from whatever playlist is already held.
     */
    final void expandPlaylist() {

        Intent serviceIntent = new Intent(
                "com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast2453_PlaylistManager.class);

        // Construct a playlist specifying no source audio files
        Playlist emptyPlaylist = new PlaylistExpander(this)
            .setPath("Podcast2453/podcast_playlist_179977_128364_2453")
            .setOrigin(PlaylistOrigin.MANUAL)
            .setPlayOrder(getPlayOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner("com.mivorio.dev128364.app179977.Podcast2453_Episode").build();

        // If we were able to create the empty playlist, expand it
        if (emptyPlaylist != null) {

            // The playlist object is handed over through a static setter rather than the intent,
            // and it is set before `startService` so it is in place when the request is delivered.
            Podcast2453_PlaylistManager.setPlaylist(emptyPlaylist);

            serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast2453_track_files);
            serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast2453_track_titles);
            serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast2453_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast2453_track_types);
            serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
                    "Podcast2453_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);

            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            populateList(getListView());
        }

        return;
    }

    /**
     * Precedence is the local playlist's order, then the service's order, then SEQUENTIAL. During
     * `onCreate` the playlist is still null, so a new static playlist takes the service's order or
     * SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder order = null;
        if (order == null) {

            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Records the first visible row and its pixel offset, such as row 4 with its top 12 px above
     * the list giving listIndex 4 and listTop -12, which `populateList` feeds back to
     * `setSelectionFromTop`. The player state and current track index are stored as well when a
     * playlist exists. Called from `onPause` and before a manual refresh.
     */
    private void savePlaybackState() {

        int listIndex = getListView().getFirstVisiblePosition();
        View childView = getListView().getChildAt(0);
        // An empty list has no child, so the offset defaults to 0.
        int listTop = childView == null ? 0 : childView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }

        }
    }

    /**
     * Caches the time view after its first lookup; if the layout has no such view the call does
     * nothing.
     */
    final void setCurrentTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * True when the service and playlist both exist and the playlist matches the service's; the
     * player's state is not consulted, so a paused or stopped service on this playlist still
     * counts.
     */
    final boolean isCurrentPlaylistPlaying() {

        boolean playing = audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
        return playing;
    }

    /**
     * With a current track in the service, the text is its now-playing title wrapped in
     * `listening_to` (skipped when empty or equal to the no-track placeholder), then a space and
     * the item's URI. Otherwise the text comes from `describeItem` on the playlist's current item.
     * If both give nothing, the activity title is wrapped instead, so the shared text is never
     * empty.
     */
    private Intent createShareIntent() {

        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {

            String title = audioService.getNowPlayingText();

            // Matching the `no_track` string keeps the "no track" placeholder from being shared as
            // a title.
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {

                shareText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                if (item != null) {
                    shareText += item.getUri();
                }
            }

        } else {

            String title = "";
            // -1 means no current item, which leaves the title empty and leads to the fallback
            // below.
            if (playlist != null && playlist.getCurrentIndex() != -1) {

                title = describeItem(playlist.getCurrentItem());
            }

            shareText = title;

        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarUtils.getActivityTitle(this, sectionIndex));
        }

        // A plain-text ACTION_SEND intent; callers start it directly or give it to the share
        // action provider.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Shows the spinner now if the refresh item exists; otherwise it records the request so
     * `onCreateOptionsMenu` shows it once the item is created. The flag is cleared once the
     * spinner is actually shown.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Restores the normal refresh icon and drops any pending spinner request; `onStop` calls it as
     * well.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * A new task is created on each call; `onStop` cancels the latest one so it does not run
     * against a stopped activity.
     */
    final void startCacheStateTask() {
        cacheStateTask = new Podcast2453RefreshCacheTask(this);
        if (cacheStateTask != null) {
            cacheStateTask.execute();
        }
    }

    /**
     * Hands the current playlist over through the manager's static slot, then asks the service to
     * write it to the JSON file; completion arrives as PLAYLIST_SAVED or ERROR.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.SAVE", null, this,
                Podcast2453_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME",
                "Podcast2453_playlist.json");
        Podcast2453_PlaylistManager.setPlaylist(playlist);
        startService(serviceIntent);

    }

    /**
     * Binds without starting, with BIND_AUTO_CREATE so the service is created if needed. The two
     * flags stop a second bind while one is pending or held; `onStop` clears both when it unbinds.
     */
    final void startAudioService() {
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent serviceIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Runs before `super.onBackPressed()`, which finishes the activity by default.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }


    /**
     * Play hands this playlist to the service and plays from its current index. Pause and Stop
     * forward to the service. Prev and Next forward to the service only when it holds this
     * playlist; otherwise they just move the local cursor and redraw the rows. The shuffle box
     * flips play order on the local playlist only, and the repeat box cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {

                if (audioService != null) {

                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(2);

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    // With no playlist, index 0 is sent; a playlist with no current item sends -1
                    // unchanged.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;

                    playIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);

                    startService(playIntent);

                }

            } else if (id == R.id.pause) {

                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }

            } else if (id == R.id.stop) {

                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }

            } else if (id == R.id.prev) {

                if (isCurrentPlaylistPlaying()) {

                    startService(new Intent(audioService.getRewindAction(), null, this,
                            audioService.getClass()));

                } else if (playlist != null) {

                     // Moves only the local cursor; the adapter is notified so the highlighted row
                     // follows it.
                     playlist.previous();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }

            } else if (id == R.id.next) {

                if (isCurrentPlaylistPlaying()) {

                    startService(new Intent(audioService.getSkipAction(), null, this,
                            audioService.getClass()));

                } else if (playlist != null) {

                     playlist.next(AdvanceMode.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }

            } else if (id == R.id.indicator_shuffle_box) {

                // Two-state toggle: SEQUENTIAL becomes SHUFFLE and any other order becomes
                // SEQUENTIAL; without a playlist the new order is computed but not stored.
                PlayOrder mode = getPlayOrder();

                if (mode == PlayOrder.SEQUENTIAL) {
                    mode = PlayOrder.SHUFFLE;
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
                if (playlist != null) {
                    playlist.setPlayOrder(mode);
                }

            } else if (id == R.id.indicator_repeat_box) {

                // Without a playlist the cycle starts from OFF, so the first tap turns on
                // ONE_TRACK in the service and preferences even when there is no playlist.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                case OFF:
                    mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * Menu items are created in `onCreateContextMenu` with the action code as group id and the
     * list position as item id, so the position plus `playlistOffset` gives the playlist index and
     * the group picks the action. Unknown groups and an item id of -1 go to the superclass; every
     * handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(
            android.view.MenuItem item) {
        boolean result = true;
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {

            // The list position becomes a playlist index here, so an offset of 2 makes row 0 act
            // on playlist item 2.
            int contextMenuIndex = itemIndex + playlistOffset;
            int groupId = item.getGroupId();

            switch (groupId) {
            case 1: // Set as ringtone

                if (ringtoneEnabled) {
                    setAsRingtone(contextMenuIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 6: // Show track info

                if (playlist != null) {

                    AudioItem itemFromPlaylist = playlist.getItem(contextMenuIndex);
                    if (itemFromPlaylist != null) {

                        itemFromPlaylist.getTrackType().isLiveStream();

                        // Show modeless progress dialog while getting media metadata

                        // Returned later in cooperation with onPrepareDialog().
                        trackInfoItem = itemFromPlaylist;
                        // `trackInfoItem` must be set before `showDialog(3)` because
                        // `onPrepareDialog` reads it to decide which metadata task to start.
                        showDialog(3);

                    }
                }

                break;

            // A bound cache service is called directly; otherwise an explicit DOWNLOAD intent with
            // AUTOPLAY true starts the cache service, so the request works before binding
            // completes. Live streams and items not marked downloadable are skipped.
            case 11: // Download and Play

                if (playlist != null) {

                    AudioItem itemFromPlaylist = playlist.getItem(contextMenuIndex);
                    if (itemFromPlaylist != null
                            && itemFromPlaylist.isDownloadable()
                            && !itemFromPlaylist.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(itemFromPlaylist.getUri(), false, true);
                        } else {

                            Intent serviceIntent = new Intent(
                                    "com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
                                    itemFromPlaylist.getUri());
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", true);
                            startService(serviceIntent);

                        }
                    }
                }
                break;

            // Same routing as Download and Play, but with autoplay off in both the direct call and
            // the intent.
            case 12: // Download

                if (playlist != null) {

                    AudioItem itemFromPlaylist = playlist.getItem(contextMenuIndex);
                    if (itemFromPlaylist != null
                            && itemFromPlaylist.isDownloadable()
                            && !itemFromPlaylist.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(itemFromPlaylist.getUri(), false, false);
                        } else {
                            Intent serviceIntent = new Intent(
                                    "com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
                                    itemFromPlaylist.getUri());
                            serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;

            // Cancel needs the bound service; no intent fallback is sent.
            case 13: // Cancel Download

                if (playlist != null && cacheService != null) {

                    AudioItem itemFromPlaylist = playlist.getItem(contextMenuIndex);
                    if (itemFromPlaylist != null) {
                        cacheService.cancelDownload(itemFromPlaylist.getUri());
                    }
                }
                break;

            case 14: // Stream

                    // Stream and Play both go through `playTrack`, which enables caching on the
                    // service.
                    playTrack(contextMenuIndex);
                break;

            case 15: // Play

                playTrack(contextMenuIndex);
                break;

            case 16: // Pause

                // Only acts when this row is the current track of the playlist the service holds,
                // so pausing from another row does nothing.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(contextMenuIndex)) {
                    audioService.setPlayerType(2);
                    audioService.setCacheEnabled(true);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;

            case 17: // Stop

                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(contextMenuIndex)) {
                    audioService.setPlayerType(2);
                    audioService.setCacheEnabled(true);
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;

            // For the service's current track, the service seeks to 0 and the saved progress is
            // cleared. For any other row, only the cache's stored progress is reset to 0, so the
            // next `playTrack` seeks to the start. The rows are redrawn only if something changed.
            case 18: // Rewind

                if (audioService != null && playlist != null) {

                    boolean matchingPlaylist =
                            playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrent(contextMenuIndex);

                    boolean updated = false;

                    if (matchingPlaylist) {
                        audioService.setPlayerType(2);
                        audioService.setCacheEnabled(true);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(contextMenuIndex), 0);
                        }

                        updated = true;

                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(
                                contextMenuIndex), 0);
                        updated = true;
                    }

                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // A bound cache deletes directly; otherwise an explicit DELETE intent asks the cache
            // service to do it.
            case 19: // Delete downloaded file

                if (playlist != null) {

                    AudioItem itemFromPlaylist = playlist.getItem(contextMenuIndex);
                    if (itemFromPlaylist != null) {
                        if (cacheService != null) {
                            cacheService.deleteFile(itemFromPlaylist.getUri());
                        } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev128364.app179977.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI",
                                        itemFromPlaylist.getUri());
                                startService(serviceIntent);
                        }
                    }
                }
                break;

            case 2: // Set as notification sound
                if (notificationEnabled) {
                    setAsRingtone(contextMenuIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Set as alarm sound
                if (alarmEnabled) {
                    setAsRingtone(contextMenuIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            // Shares one row's description rather than the current track, using the same
            // empty-text fallback as `createShareIntent`; without a playlist or item a toast is
            // shown and nothing starts.
            case 4: // Share
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {

                        AudioItem itemFromPlaylist = playlist.getItem(contextMenuIndex);
                        if (itemFromPlaylist != null) {

                            String shareText = describeItem(itemFromPlaylist);

                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ActionBarUtils.getActivityTitle(this, sectionIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);

                        } else {
                            Toast.makeText(this,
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

            default:
                result = super.onContextItemSelected(item);
                break;
            }

        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Order matters: the layout is set before any view lookups, the section index is resolved
     * before the action bar is configured, and saved track info fields are restored before the
     * playlist load decides its maximum age. Unless the manager service is already loading, an
     * expandable playlist is requested from it asynchronously, while a static one is built from
     * resource arrays and shown right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        if (sectionIndex == -1) {
            // Resolved only once per instance; the field starts at -1.
            sectionIndex = ActionBarUtils.getSectionIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            ActionBarUtils.setupActionBar(actionBar, false,
                    navigationMenu.hasParent(this, "list"));
            ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfo = false;

        // Restores the track info strings, the refresh flags and the status line so a rotated or
        // recreated activity looks as it did.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // Either flag is enough: one means the dialog was open, the other that its metadata
            // fetch was still running.
            if (showingTrackInfo || trackInfoItem != null) {
                showTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

            trackInfoYear = savedInstanceState.getString("TrackInfoYear");

            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        needsReload = false;

        // While the manager is already loading, no second load is requested; the running one
        // reports through the broadcast receiver registered in `onStart`.
        if (!Podcast2453_PlaylistManager.isLoading(this)) {

            // determine if the playlist is set up to be expanded
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast2453_track_types,
                    R.array.Podcast2453_track_files);

            // 86400000 ms is 24 × 60 × 60 × 1000, one day; the refresh item is kept because this
            // playlist can be re-expanded.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the saved playlist; no max age while track info is being restored
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            } else {

                // show the static playlist
                playlist = new PlaylistExpander(this)
                    .setPath("Podcast2453/podcast_playlist_179977_128364_2453")
                    .addTracks(this,
                            R.array.Podcast2453_track_files,
                            R.array.Podcast2453_track_titles,
                            R.array.Podcast2453_track_descriptions,
                            R.array.Podcast2453_track_types)
                    .setOrigin(PlaylistOrigin.MANUAL)
                    .setPlayOrder(getPlayOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner("com.mivorio.dev128364.app179977.Podcast2453_Episode")
                    .build();

                // The static playlist is complete here, so the list is filled at once instead of
                // waiting for a broadcast.
                populateList(lv);
            }

        } else {
            // In case this isn't the first time this activity is being
            // invoked ...
            if (savedInstanceState == null) {
                // Is the playlist set up to be expanded ...
                playlistExpandable = Playlist
                        .isExpandable(this, R.array.Podcast2453_track_types,
                                R.array.Podcast2453_track_files);
                // Only a fresh launch needs this; a recreated activity already read the flags from
                // its Bundle.
                needRefreshAction = playlistExpandable;
            }

            // Show indeterminate progress bar while loading or expanding playlist.
            if (Podcast2453_PlaylistManager.isExpanding(this)) {

                // Shows the spinner for an expansion already running, or queues it until the menu
                // exists.
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.setUp(this
                , (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);

        AppTracker.start(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (display != null) {
            // `rotation` stays -1 if no default display is returned.
            rotation = display.getRotation();
        }
    }

    /**
     * Each action is added with its code as group id and the pressed list position as item id,
     * matching the decoding in `onContextItemSelected`. A remote, downloadable item not yet in the
     * cache gets download, cancel, stream, pause, stop and rewind entries depending on its cache
     * state and whether it is the service's current track. Any other item gets play, pause, stop,
     * rewind and delete entries. Share is added whenever sharing is enabled and the index is
     * valid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu comes from an adapter view; only the list view is registered
        // for context menus in `onCreate`.
        android.widget.AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int pressedIndex = info.position;
        int actualIndex = pressedIndex + playlistOffset;

        // An index outside the playlist leaves the menu with no header and no items.
        if (playlist != null && playlist.isValidIndex(actualIndex)) {

            AudioItem audioItem = playlist.getItem(actualIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (cacheService != null) {

                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal()
                        && !cacheService.isDownloaded(audioItem.getUri())) {

                    boolean eligibleForDownload = false;

                    if (downloadEnabled) {

                        // If download has already been initiated ...
                        String uriString = audioItem.getUri();
                        CacheItemState state = cacheService != null ?
                                cacheService.getStatus(uriString)
                                        : null;

                        // Only a null, STREAMING or other unlisted state counts as eligible, so an
                        // item already queued, downloading, downloaded or playing gets no download
                        // entries.
                        eligibleForDownload = cacheService != null
                                && state != CacheItemState.QUEUED
                                && state != CacheItemState.DOWNLOADING
                                && state != CacheItemState.DOWNLOADED
                                && state != CacheItemState.PLAYING;
                    }

                    if (eligibleForDownload) {

                        // If streaming already, then show only Download option.
                        CacheItemState downloadState = cacheService.getStatus(audioItem.getUri());
                        // An item already streaming keeps only the plain Download entry, since
                        // playback is already under way.
                        if (downloadState != CacheItemState.STREAMING) {
                            menu.add(11, info.position, 0,
                                    R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0,
                                R.string.audio_context_menu_download);
                    }

                    boolean isDownloading = false;

                    if (cacheService != null) {
                        CacheItemState state = cacheService.getStatus(audioItem.getUri());
                        isDownloading = state == CacheItemState.DOWNLOADING;
                    }

                    if (isDownloading) {
                        menu.add(13, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    CacheItemState streamState = cacheService != null ?
                            cacheService.getStatus(audioItem.getUri())
                                : null;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = cacheService != null
                            && streamState != CacheItemState.STREAMING
                            && streamState != CacheItemState.DOWNLOADING
                            && streamState != CacheItemState.DOWNLOADED
                            && streamState != CacheItemState.PLAYING;

                    if (canStream) {
                    menu.add(14, info.position, 0,
                            R.string.audio_context_menu_stream);
                }

                    boolean isCurrentTrack = audioService != null &&
                            playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrent(actualIndex);

                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }

                    // Stop needs the current track to be playing or paused, and Rewind
                    // additionally needs a position past 0.
                    if (isCurrentTrack && (audioService.isPlaying()
                                    || audioService.isPaused())) {

                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);

                        if (audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }

                    } else {
                        // For a row that is not the current track, Rewind appears when the cache
                        // holds progress past 0, so saved progress can be reset without playing.
                        if (cacheService.getProgress(
                                audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {

                    // This branch uses the playlist's recorded PlayerState instead of asking the
                    // service, unlike the downloadable branch above.
                    boolean isCurrentTrack = audioService != null &&
                            playlist.matches(audioService.getPlaylist())
                                        && playlist.isCurrent(actualIndex);
                    PlayerState state = playlist.getState();

                    // Play is hidden only for the current track while its state is Playing; a
                    // preparing or paused current track can still be played again.
                    if (!isCurrentTrack || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0,
                                R.string.audio_context_menu_play);
                }

                    if (isCurrentTrack) {

                        // Preparing counts as playing here, so a track that is still loading can
                        // be paused.
                        if (state == PlayerState.Playing ||
                                state == PlayerState.Preparing) {

                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }

                        if (state != PlayerState.Stopped) {
                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);
                    }

                        if (audioService != null &&
                                audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }

                    } else {
                        if (cacheService.getProgress(
                                audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete is offered only when the cache reports the item as downloaded.
                    if (audioItem != null
                                    && cacheService.isDownloaded(
                                            audioItem.getUri())) {

                        menu.add(19, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 comes from `DialogFactory`, id 2 is the scrollable track info dialog and id 3 is the
     * cancellable spinner shown while metadata loads; other ids go to the superclass. Dialogs
     * created here are reused, and `onPrepareDialog` refreshes their content each time they are
     * shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0: {
            dialog = DialogFactory.createDialog(this);
            break;
        }

        case 2: {
            // Scrollable track info dialog

            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                    null);

            // Both the OK button and cancelling are routed to listeners that receive this
            // activity.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DismissFlagClickListener(this))
                    .setOnCancelListener(new DismissFlagCancelListener(this)).create();
            break;
        }

        case 3: {
            // Modeless progress dialog for track info

            ProgressDialog modelessDialog = new ProgressDialog(this);
            dialog = modelessDialog;
            modelessDialog
                    .setMessage(getString(R.string.getting_track_info));
            // Indeterminate because no progress is known while the metadata task runs; cancelling
            // goes to a listener that receives this activity.
            modelessDialog.setIndeterminate(true);
            modelessDialog
                    .setOnCancelListener(new CancelLoadingListener(this));
        }
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The menu is inflated from resources, after which the share and refresh items are kept or
     * removed according to `shareMenuEnabled` and `needRefreshAction`. Keeping the refresh item
     * sets `refreshMenuItem`, which lets a spinner requested earlier, for example during
     * recreation, finally appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater audioInflater = getSupportMenuInflater();
        audioInflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When the share menu item is not enabled, remove it.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();

                // The provider keeps its own history of chosen targets in this file.
                provider.setShareHistoryFileName("share_history.xml");

                // The share text is fixed when the menu is built; a later track change does not
                // update it here.
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarUtils.addCommonMenuItems(audioInflater, menu, true);

        // When needRefreshAction is false, the refresh item is removed.
        if (needRefreshAction) {
            // Must be assigned before `showRefreshProgress`, which looks at this field to decide
            // whether to show the spinner now.
            refreshMenuItem = menu.findItem(R.id.refresh);

            // If loading or expanding the playlist when the activity is
            // restarted, start the progress indicator.
            if (refreshInProgress) {

                showRefreshProgress();
            }

        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running metadata task so its callback does not touch a destroyed activity, and
     * drops the service and item references. The frosting image's drawables are detached before
     * the reference is cleared.
     */
    @Override
    protected void onDestroy() {
        AdHelper.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }


    /**
     * Opens the episode screen for the tapped playlist index; FLAG_ACTIVITY_CLEAR_TOP reuses an
     * episode activity already in the back stack, and the playlist goes through the manager's
     * static slot rather than the intent.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listIndex = playlistOffset + position;

        if (listIndex >= 0) {
            Intent i = new Intent(this, Podcast2453_Episode.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("TRACK_INDEX", listIndex);

            Podcast2453_PlaylistManager.setPlaylist(playlist);

            startActivity(i);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here set `result`; anything left false is offered to
     * `ActionBarUtils.handleMenuItem` and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
            result = true;
            break;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            result = true;
            break;

        case R.id.refresh:
            // The list position is saved first, so the repopulated list returns to the same rows
            // after the expansion finishes.
            savePlaybackState();
            expandPlaylist();
            result = true;
            break;

        case R.id.share:
            // This case has no break, so it continues into the default case, which only breaks;
            // `result` stays true.
            startActivity(createShareIntent());
            result = true;

        default:
            break;

        // These two cases leave `result` false, so the shuffle items are passed on to
        // `ActionBarUtils` and the superclass.
        case R.id.shuffle_mode_on: {
            PlayOrder order = PlayOrder.SHUFFLE;
            break;
        }

        case R.id.shuffle_mode_off: {
            PlayOrder order = PlayOrder.SEQUENTIAL;
            break;
        }

        // Without a playlist `result` stays false and the item falls through to the shared
        // handlers; a null announcement means no toast.
        case R.id.repeat_mode_off:
            RepeatMode mode = RepeatMode.OFF;
            if (playlist != null) {
                setRepeatMode(mode, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            mode = RepeatMode.ONE_TRACK;
            if (playlist != null) {
                setRepeatMode(mode, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            mode = RepeatMode.ALL_TRACKS;
            if (playlist != null) {
                setRepeatMode(mode, null);
                result = true;
            }
            break;

        // Opens the episode screen on the current track only when the service holds this playlist
        // and it has a current index; otherwise a toast says there is no current track.
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean isCurrentTrack = playlist.matches(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();

                if (!isCurrentTrack || current == -1) {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                } else {

                    Intent i = new Intent(this, Podcast2453_Episode.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("TRACK_INDEX", current);

                    Podcast2453_PlaylistManager.setPlaylist(playlist);

                    startActivity(i);

                }
            } else {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
            }
            result = true;
            break;

        }

        if (!result) {
            result = ActionBarUtils.handleMenuItem(this, item)
                    || super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Saves the list position and player state on every pause, so `populateList` can restore them
     * later.
     */
    @Override
    protected void onPause() {
        AdHelper.pause();
        AdHelper.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * For id 2 it fills each optional row of the info dialog from the `trackInfo*` strings. For id
     * 3 it starts the metadata task suited to `trackInfoItem`: a remote task for live streams, an
     * asset task for bundled files and a file task otherwise. A missing item posts an error toast
     * instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Rows are filled only while the dialog is flagged as showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {

                View tv = trackInfoView.findViewById(R.id.title_text);

                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        ((TextView)tv).setText(trackInfoTitle);
                    } else {
                        ((TextView)tv).setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each optional field shows or hides its heading, divider and text together, so an
                // empty artist leaves no orphan heading.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View dividerLine = trackInfoView.findViewById(R.id.artist_line);
                tv = trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        ((TextView)tv).setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                dividerLine = trackInfoView.findViewById(R.id.album_line);
                tv = trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        ((TextView)tv).setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                dividerLine = trackInfoView.findViewById(R.id.year_line);
                tv = trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        ((TextView)tv).setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                dividerLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        ((TextView)tv).setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                dividerLine = trackInfoView.findViewById(R.id.description_line);
                tv = trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        ((TextView)tv).setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Posted so the scroll happens after the dialog has laid out its content;
                        // scrolling before layout would have no effect.
                        ScrollView sv = (ScrollView)trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollToSavedPosition(this, sv));
                        }
                    }

                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (dividerLine != null) {
                        dividerLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == 3) {
            AudioItem item = trackInfoItem;

            if (item != null) {

                // Live streams fetch their metadata from the stream URI; the task is kept in
                // `currentTask` so `onDestroy` can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    // Asynchronously load track metadata from a remote URL (RemoteTrackTask)
                    trackInfoItem = item;

                    Podcast2453MetadataCallback metadataCallback = new Podcast2453MetadataCallback(this, item);
                    RemoteTrackTask trackTask = new RemoteTrackTask(metadataCallback);

                    currentTask = trackTask;
                    trackTask.execute(item.getUri());

                } else {

                    MetadataLoadCallback callback = new MetadataLoadCallback(this, item);

                    if (item.isAsset()) {
                        // Load track metadata from an asset (AssetTrackTask)
                        AssetTrackTask trackTask = new AssetTrackTask(callback);
                        currentTask = trackTask;

                        try {
                            String fileName = item.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;

                            // Example: folder "podcasts" and file "ep1.mp3" open
                            // "podcasts/ep1.mp3"; a null or empty folder opens "ep1.mp3" as is.
                            String path = fileName;
                            if (folderName != null && !"".equals(folderName)) {
                                path = folderName + "/" + fileName;
                            }

                            trackTask
                                    .execute(getAssets()
                                            .openFd(
                                                    path));

                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are dropped
                            // and a reset runnable is posted to the handler rather than run
                            // inline.
                            e.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetTrackInfoTask(this, item));
                            }
                        }

                    } else {

                        // Asynchronously load track metadata from a file (FileTrackTask)
                        FileTrackTask trackTask = new FileTrackTask(callback);
                        currentTask = trackTask;
                        trackTask.execute(item.getUri());

                    }
                }

            } else if (handler != null) {
                handler.post(new TrackInfoErrorToast(this));
            }
        }

    }

    /**
     * "Go to current track" is visible only when the service holds this playlist and it has a
     * current index, the same test the item's handler uses.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {

            boolean enabled = false;

            if (playlist != null && audioService != null) {

                boolean isCurrentTrack = playlist.matches(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();

                enabled = isCurrentTrack && current != -1;
            }

            item.setVisible(enabled);

        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Only expandable playlists are refreshed. The manager's last recorded status picks the
     * action: EXPANDED runs a fresh expansion, SAVED reloads the saved file with a one-day maximum
     * age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.restart();
            PlaylistStatus result = Podcast2453_PlaylistManager
                    .readStatus(this);
            if (result == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (result == PlaylistStatus.SAVED) {
                    loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until `onResume`, by which time the list has its adapter and can apply the state.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then cleared so a later resume does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdHelper.onResume(this);
    }

    /**
     * Marks that a configuration change is under way; `onPause` resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll state, the pending track info item, the dialog's scroll offset, its field
     * strings, the refresh flags and the status line under the keys `onCreate` reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Only stored when a fetch is pending; `onCreate` treats a missing value as null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                // Read from the live scroll view, so the dialog reopens where the user left it.
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);

        outState.putString("TrackInfoAlbum", trackInfoAlbum);

        outState.putString("TrackInfoArtist", trackInfoArtist);

        outState.putString("TrackInfoYear", trackInfoYear);

        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);

        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);

    }

    /**
     * Binds the audio and cache services and registers the four receivers, each only if not
     * already done, since `onStop` releases them all. The play mode preference is re-read here so
     * changes made in settings apply on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdHelper.onStart(this);
        ActionBarUtils.selectSection(getSupportActionBar(), sectionIndex);

        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // Bound with BIND_AUTO_CREATE and no `startService`, so the bind creates the cache service
        // when needed; the requested flag stops a second bind before the connection reports back.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev128364.app179977.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Cache broadcasts report download, status, delete, load, cancel and error events;
        // CATEGORY_DEFAULT is added to each filter.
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

            cacheReceiver = new Podcast2453$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev128364.app179977.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast2453$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast2453$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast2453$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

    }


    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache state task,
     * unbinds both services, unregisters all receivers and drops cached views. The adapter stops
     * using the cache service before that service is unbound.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipping when a save is already in progress avoids queuing a second write of the same
        // file.
        if (playlistExpandable && !Podcast2453_PlaylistManager.isSaving(this)) {

            savePlaylist();
        }

        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        if (serviceBound) {

            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        // The adapter's status provider is set to null before the cache unbind, so redraws after
        // this point do not query the unbound service.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setStatusProvider((AudioCache)null);
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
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

        // These views are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Clears any spinner and pending request, since `refreshMenuItem` may be stale by the next
        // start.
        hideRefreshProgress();

        AdHelper.stop();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
