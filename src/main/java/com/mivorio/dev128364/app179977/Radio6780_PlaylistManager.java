/*
 * Runs playlist load, expand and save requests on an IntentService worker thread and reports each
 * outcome by broadcast. Results pass between the service and the UI through the static
 * loadedPlaylist: LOAD and EXPAND set it before broadcasting, and SAVE writes whatever it holds.
 * Progress is kept in the volatile status field and in private shared preferences, so other
 * components can read it through getStatus and the isLoading, isSaving and isExpanding helpers.
 * CANCEL is handled in onStartCommand, off the worker thread, by flagging the current file store
 * and expander.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// An IntentService subclass for handling asynchronous task requests in
// a service on a separate handler thread.
public class Radio6780_PlaylistManager extends IntentService {
    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */
    public Radio6780_PlaylistManager() {
        super("Radio6780_PlaylistManager");
    }

    public final static String ACTION_LOAD = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.LOAD";
    public final static String ACTION_SAVE = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.SAVE";
    public final static String ACTION_EXPAND = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.EXPAND";
    public final static String ACTION_CANCEL = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.action.CANCEL";

    public final static String EXTRA_FILENAME = "com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME";
    /**
     * This is the largest accepted age of the stored playlist in milliseconds. LOAD defaults it to
     * one day, and a value of zero or less turns the age check off.
     */
    public final static String EXTRA_MAX_AGE = "com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_STATUS = "com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS";
    /**
     * This and the next three extras are string-array resource IDs read by EXPAND; each defaults
     * to 0 when absent.
     */
    public final static String EXTRA_FILES_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID  = "com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    public final static String BROADCAST_ERROR = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.ERROR";
    public final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private final static String PREFERENCES_FILENAME = "com.mivorio.dev128364.app179977.Radio6780.PlaylistManager";
    private final static String STATUS = "STATUS";
    
    /**
     * Holds the last value given to setStatus. broadcastError reports this field, so the status
     * must be set before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFileStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL on the main thread and read by the worker thread. It is never reset, so it
     * stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Shared with receivers through getLoadedPlaylist. Being static, it outlives a single service
     * instance within the process.
     */
    private static volatile Playlist loadedPlaylist;
    
    static Playlist getLoadedPlaylist() {
    	return loadedPlaylist;
    }

    /**
     * Reads the stored status, so it reflects the last setStatus of any instance, and gives
     * UNKNOWN when nothing is stored. valueOf throws if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper ) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_FILENAME,MODE_PRIVATE);
		
		if ( preferences != null ) {
	        if ( preferences.contains(STATUS)) {
	            String statusName = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
	            status = PlaylistStatus.valueOf(statusName);
	        }
		}
        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }

    /**
     * Updates the field and commits to preferences synchronously, so getStatus called straight
     * afterwards sees the new value.
     */
    private void setStatus( PlaylistStatus status) {
    	this.status = status;
		SharedPreferences preferences = getSharedPreferences( PREFERENCES_FILENAME, MODE_PRIVATE );
		if ( preferences != null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null ) {
				editor.putString( STATUS, status.name());
				editor.commit();
			}
		}
    }
    
    static boolean isExpanding( ContextWrapper contextWrapper ) {
    	return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expansion can end in
     * a save.
     */
    static boolean isLoading( ContextWrapper contextWrapper ) {    		
    	PlaylistStatus status = getStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving( ContextWrapper contextWrapper ) {    		
    	PlaylistStatus status = getStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns a playlist only when the file reads without failing or being cancelled and is fresh;
     * otherwise it returns null with the reason stored in status. Example: with maxAgeMillis
     * 86,400,000 and a file stamped 90,000,000 ms ago, the age exceeds the limit, giving STALE and
     * null. A negative age, from a future timestamp, is also stale unless the check is off.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist loadedPlaylist = null;
    	
    	fileStore = new PlaylistFileStore();

    	if ( fileStore != null ) {
	    	try {
	    		long now = System.currentTimeMillis();
	    		fileStore.load( this, filename);
	    		// A cancelled load sets no status here; onHandleIntent detects it through
	    		// fileStore.isCancelled and sets CANCELLED_LOADING.
	    		if ( !fileStore.isCancelled() && !fileStore.hasFailed()) {
	    			long age = now - fileStore.timestamp;
	        		if ( maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis ) {
	        			loadedPlaylist = fileStore.createPlaylist(this);
	        			setStatus( PlaylistStatus.FRESH );
	        		}
	        		else {
	        			setStatus(PlaylistStatus.STALE);
	        		}
	    		}
	    		else if ( fileStore.hasFailed() ) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
	    	}
	    	catch( FileNotFoundException e ) {
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} 
	    	catch (IOException e) {
	    		e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING); 
	    	}
    	}
    	
    	return loadedPlaylist;
    }
        

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or
     * empty filename, or an IOException each end at ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist( Playlist playlist, String filename ) {
    	if ( playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		fileStore = new PlaylistFileStore( playlist );
    		if ( fileStore == null ) {
    			return;
    		}
			try {
				fileStore.save(this, filename);
	    		setStatus(PlaylistStatus.SAVED);
	    		
	    		Intent broadcast = new Intent();	 
	    		broadcast.setAction( BROADCAST_PLAYLIST_SAVED );
	    		broadcast.addCategory( Intent.CATEGORY_DEFAULT);
	    		broadcast.putExtra( EXTRA_FILENAME, filename );
	    		sendBroadcast(broadcast);
	    		return;
			} 
	    	catch ( IOException e ) {
	    		e.printStackTrace();
	    	}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError( filename, null );
    }
    
    /**
     * Attaches the current status name, so callers set the status first; the filename and playlist
     * ID are added only when they are non-null.
     */
    private void broadcastError( String filename, String playlistId ) {
		Intent broadcast = new Intent();
		broadcast.setAction( BROADCAST_ERROR );
		broadcast.addCategory( Intent.CATEGORY_DEFAULT);
		broadcast.putExtra( EXTRA_STATUS, status.name() );
		if ( filename != null ) broadcast.putExtra( EXTRA_FILENAME, filename );
		if ( playlistId != null ) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
    }

    /**
     * Runs on the worker thread and handles one intent at a time in arrival order, so a LOAD
     * queued before an EXPAND finishes first.
     */
    @Override
    protected void onHandleIntent( Intent workIntent ) {
    	if ( workIntent != null ) {
	        // Gets data from the incoming Intent
	        String action = workIntent.getAction();

	        if ( ACTION_LOAD.equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	            String filename = workIntent.getStringExtra( EXTRA_FILENAME );
	            // Default maximum age: 24 × 3600 × 1000 = 86,400,000 ms, which is one day.
	            long maxAgeMillis = workIntent.getLongExtra( EXTRA_MAX_AGE, 24L * 3600 * 1000 );

	            if ( filename != null && !"".equals(filename)) {  
	            	Playlist playlist = loadPlaylist( filename, maxAgeMillis );
	            	// Cancellation is checked before the result, so a cancel wins even when a
	            	// playlist was read; the expander check applies only if an earlier EXPAND in
	            	// this instance created one.
	            	if ( cancelled || (fileStore != null && fileStore.isCancelled())
	            			|| (expander != null && expander.isCancelled())
	            			) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		broadcastError(filename, null);
	            	} 
		            else if ( playlist == null ) {
		        		Intent broadcast = new Intent();
		        		broadcast.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
		        		broadcast.addCategory( Intent.CATEGORY_DEFAULT);
		        		broadcast.putExtra( EXTRA_STATUS, status.name() );
		        		broadcast.putExtra( EXTRA_FILENAME, filename );
		        		sendBroadcast(broadcast);
		            }
		            else {
		            	// Indicate playlist loaded
		            	if ( playlist != null ) {
							Intent broadcast = new Intent();	 
				    		broadcast.setAction( BROADCAST_PLAYLIST_LOADED );
							broadcast.addCategory( Intent.CATEGORY_DEFAULT);
							// The static field is set before sending, because receivers read it
							// through getLoadedPlaylist rather than from an extra.
							loadedPlaylist = playlist;
				    		broadcast.putExtra( EXTRA_FILENAME, filename );
				    		sendBroadcast(broadcast);
						}
		            }
		        }
		        else {
		        	// A null or empty filename counts as a load error.
		        	setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
		        }
            }
	        else if ( ACTION_EXPAND.equals(action)) {

	        	setStatus(PlaylistStatus.EXPANDING);
	        	// EXPAND works from the playlist last stored by LOAD, EXPAND or setLoadedPlaylist;
	        	// without one it fails with ERROR_EXPANDING.
	        	Playlist playlistToExpand = loadedPlaylist;
	        	
	        	Playlist expandedPlaylist = null;

	        	if ( playlistToExpand != null ) {
	        		
		            String playlistId = playlistToExpand.getId();
		        	int filesResourceId = workIntent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
		            int titlesResourceId = workIntent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
		            int descriptionsResourceId = workIntent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
		            int typesResourceId = workIntent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
	            	String filename = workIntent.getStringExtra( EXTRA_FILENAME );
	            	// Saving after expansion needs the SAVE_AFTER_EXPANDING flag and a filename
	            	// other than empty. A null filename passes this test, but savePlaylist then
	            	// reports ERROR_SAVING.
	            	boolean save = !"".equals(filename) && workIntent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
	
	            	// A cancel that arrives before this point stops the expansion before any
	            	// resources are read.
	            	if ( cancelled ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistToExpand != null ? playlistToExpand.getId() : null);
		        		return;
	            	}
		            else if ( playlistToExpand != null) {
		            	Resources resources = getResources();
		            	if ( resources != null ) {
		                	expander = new PlaylistExpander( playlistToExpand.getId(), playlistToExpand.getOwnerClass() );
		
		                	if ( expander != null ) {
			                	// The four arrays come from the resource IDs in the intent;
			                	// build() returns the expanded playlist, which replaces
			                	// loadedPlaylist below.
			                	String[] filesArray = resources.getStringArray(filesResourceId);
			                	String[] titlesArray = resources.getStringArray(titlesResourceId);
			                	String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
			                	String[] typesArray = resources.getStringArray(typesResourceId);
			
			                	expandedPlaylist = expander.setPath(playlistToExpand.getFolder()).setOrigin(playlistToExpand.getOrigin()).setPlayOrder(playlistToExpand.getPlayOrder()).setRepeatMode(playlistToExpand.getRepeatMode())
			                        .addTracks(filesArray, titlesArray, descriptionsArray,typesArray)
			                        .build();
			                }
		            	}
		            }
		            
                    // Cancellation is checked before a null result, so a cancelled expansion
                    // reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ( expander != null && expander.isCancelled() ) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				        broadcastError(null, playlistId);
                    }
                    else if ( expandedPlaylist == null ) {
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistId);
		            }
		            else {
		            	setStatus(PlaylistStatus.EXPANDED);

		            	// Indicate playlist expanded
		            	if ( expandedPlaylist != null ) {
							Intent broadcast = new Intent();	 
				    		broadcast.setAction( BROADCAST_PLAYLIST_EXPANDED );
							broadcast.addCategory( Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist; 
				    		broadcast.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
				    		sendBroadcast(broadcast);
		            	}
		            	
		            	// The save runs after the EXPANDED broadcast, so receivers may get the
		            	// playlist before it is written; a failed save then sends ERROR with
		            	// ERROR_SAVING.
		            	if ( save ) {
		            		savePlaylist(expandedPlaylist, filename);
		            	}
		            }
	        	}
	        	else {
	        		// Error, Playlist can't be null
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);            	
	        		broadcastError(null, null);
	        	}
            }
	        else if ( ACTION_SAVE.equals(action)) {
	        	// Saves whatever loadedPlaylist holds; a null playlist or a missing filename gives
	        	// ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);
	        	
	        	savePlaylist( loadedPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
            }
	        else if ( ACTION_CANCEL.equals(action)) {
	        	// Cancel work is done in onStartCommand, so when this queued intent runs there is
	        	// nothing left to do.
	        	;
            }
    	}
    }

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
	 * while the worker is still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if ( intent != null ) {
	        // Gets data from the incoming Intent
	        String action = intent.getAction();

	        if ( ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	if ( fileStore != null ) {
	        		fileStore.state = TaskState.CANCELLED;
	        	}
	        	if ( expander != null ) {
	        		expander.cancel();
	        	}
	        	// Stopping the service leads to onDestroy, which also cancels any running or
	        	// pending file store or expander.
	        	stopSelf();
	        }
		}
		
		// The CANCEL intent is still passed on and queued, and it reaches the empty branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override	
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
        // While saving, the file store is left alone; in any other status, a store that is still
        // running or pending is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
                    fileStore.state = TaskState.CANCELLED;
            }
        }
        // The expander is cancelled whenever it is still running or pending, whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
                expander.cancel();
        }

		super.onDestroy();
	}
}
