package com.mivorio.dev128364.app179977;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCache by forwarding to the map in cache; each accessor has a fallback (empty
 * item, empty string, false, -1 or NONE) for the time after onDestroy sets cache to null.
 */
public class AudioCacheService extends Service implements AudioCache{
	//loaded cache
	AudioCache cache;
	/**
	 * Stored by setCallback; the map itself is given the ServiceCacheObserver from onCreate, not
	 * this one.
	 */
	CacheObserver callback;
	
	/**
	 * Name of the file being loaded, empty when none; loader results are matched against it, and
	 * startLoad refuses a second request for the same name.
	 */
	String loadingFileName;
	/**
	 * Name of the file the current map came from; empty until the first successful load, which
	 * makes requestCacheFile load directly instead of saving first.
	 */
	String loadedFileName;

	/**
	 * Counterpart of loadingFileName for the save in progress; saver results are matched against
	 * it.
	 */
	String savingFileName;
	boolean loading;
	boolean saving;
	
	/**
	 * File to load once the running save ends, empty for none; set by requestCacheFile, started by
	 * the saver receiver, and cleared once that load begins or completes.
	 */
	String pendingLoadFileName = "";
	
	private  AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private  AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private  AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private final Handler handler = new Handler(); 

	public AudioCacheService() {
		loadedFileName = "";
		// Starts with an empty map so the accessors work before any cache file is loaded.
		cache = new AudioCacheMap();
	}
	
	@Override
	public final CacheItem getItem(String path)
	{
		if(cache != null)
			return cache.getItem(path);
		return  CacheItem.empty();
	}
	
	@Override
	public final void setCallback(CacheObserver callback)
	{
		this.callback = callback;
	}

	@Override
	public final String getCachePath() {
		if(cache != null)
			return cache.getCachePath();
		return "";
	}

	@Override
	public final boolean contains(String path) {
		if(cache != null)
			return cache.contains(path);
		return false;
	}

	@Override
	public final boolean isDownloaded(String path) {
		if(cache != null)
			return cache.isDownloaded(path);
		return false;
	}

	@Override
	public final int getProgress(String path) {
		if(cache != null)
			return cache.getProgress(path);
		// -1 is what callers get when no map exists.
		return -1;
	}

	@Override
	public final void setProgress(String path, int progress) {
		if(cache != null)
			cache.setProgress(path, progress);
	}

	@Override
	public final void setProgressStatus(String path, int progress, CacheItemState status) {
		if(cache != null)
			cache.setProgressStatus(path, progress, status);
	}

	@Override
	public final CacheItemState getStatus(String path) {
		if(cache != null)
			return cache.getStatus(path);
		return CacheItemState.NONE;
	}

	@Override
	public final void setStatus(String path, CacheItemState status) {
		if(cache != null)
			cache.setStatus(path, status);
	}

	@Override
	public final String getFilePath(String path) {
		if(cache != null)
			return cache.getFilePath(path);
		return "";
	}

	@Override
	public final void setFilePath(String path, String toPath) {
		if(cache != null)
			cache.setFilePath(path, toPath);
	}

	@Override
	public final String getPartialPath(String path) {
		if(cache != null)
			return cache.getPartialPath(path);
		return "";
	}

	@Override
	public final String createPath(String path) {
		if(cache != null)
			return cache.createPath(path);
		return "";
	}

	@Override
	public final void setDownloaded(String path, boolean downloaded) {
		if(cache != null)
			cache.setDownloaded(path, downloaded);
	}
	
	final void startSave(String fileName)
	{
		// Nothing happens for an empty name, a missing map, or the name already being saved; e.g.
		// two SAVE_CACHE intents for the same file before SAVED arrives start the saver once.
		if(!(fileName == null || fileName.length() == 0 || cache == null) && //nothing to save
		   !fileName.equals(savingFileName)) { //already in queue
			
			Intent in = new Intent(this, AudioCacheSaver.class);
			// The cast needs the map to be an AudioCacheMap, which is the type created here and
			// received from the loader; the whole map is parcelled into the intent.
			in.putExtra("com.mivorio.dev128364.app179977.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
			// State is set before startService so a repeat call made meanwhile is rejected and the
			// saver receiver can match its result.
			saving = true;
			savingFileName = fileName;
			startService(in);
		}
	}
	
	final void startLoad(String fileName)
	{
		// Same guard as startSave. The map is checked but not sent; the loader returns a new map
		// in its LOADED broadcast.
		if(!(fileName == null || fileName.length() == 0 || cache == null) && //nothing to load
		   !fileName.equals(loadingFileName)) { //already in queue
			Intent in = new Intent(this, AudioCacheLoader.class);
			in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
			loading = true;
			loadingFileName = fileName;
			startService(in);
			// Drops a queued request that this call fulfils so the saver receiver will not start
			// it a second time.
			if(fileName.equals(pendingLoadFileName)) {
				pendingLoadFileName = "";
			}
		}
	}

	public final void requestCacheFile(String fileName) {
		if(fileName == null || fileName.length() == 0)
			return;
		
		//if no previously loaded cache, try to load this new cache
		if(loadedFileName == null || loadedFileName.length() == 0) {
			startLoad(fileName);
		}
		//otherwise, try to save current cache
		else if(!fileName.equals(loadedFileName)) {
			// E.g. with "a.dat" loaded, requesting "b.dat" records b.dat here and saves a.dat; the
			// saver receiver then loads b.dat when the save ends.
			pendingLoadFileName = fileName;
			startSave(loadedFileName);
		} else 
			pendingLoadFileName = "";
	}
	
	public final void cancelDownload(String fromUri)
	{
		if(cache == null || fromUri == null || fromUri.length() < 1)
			return;
		
		CacheItemState status = cache.getStatus(fromUri);
		// Only a DOWNLOADING item gets a cancel request; QUEUED and every other state are left as
		// they are.
		if (status != CacheItemState.QUEUED) {
			if (status == CacheItemState.DOWNLOADING) {
				//sending a cancel message to downloading process
				//result should be noticed by a broadcast message
				Intent in = new Intent("com.mivorio.dev128364.app179977.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				in.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", fromUri);
				// The status is not changed here; it becomes CANCELLED only when the downloader's
				// CANCELLED broadcast reaches the downloader receiver.
				startService(in);
			}
		}
	}
	
	public final boolean deleteFile(String fromUri)
	{
		// Returns false for bad input and also when StorageUtil disallows downloads, leaving the
		// item untouched.
		if(cache == null || fromUri == null || fromUri.length() < 1 || !StorageUtil.isDownloadAllowed())
			return false;
		
		// True is returned for any item flagged downloaded, even when the delete runs later in the
		// background or there is no path to delete.
		if(cache.isDownloaded(fromUri)) {
			//start deleting service
			String filePath = cache.getFilePath(fromUri);
			if(filePath != null && filePath.length() > 0) {
				if((new File(filePath)).exists()) {
					// The delete runs asynchronously; the callback gets the URI and path, so the
					// outcome is handled there, not in this method's return value.
					new FileDeleteTask(new FileDeleteCallback(this, fromUri, filePath)).execute(new String[]{filePath});
				}
				//if no such file - return flag to ready state
				else {
					// A flagged file that is already gone is reset at once, so the item reads as
					// not downloaded and ready.
					cache.setDownloaded(fromUri, false);
					cache.setStatus(fromUri, CacheItemState.READY);
				}
			}
			return true;
		}
		
		return false;
	}
	
	public final boolean download(String fromUri, boolean forceOverwrite, boolean autoYesPlay)
	{
		boolean ok = true;
		
		if(cache == null || fromUri == null || fromUri.length() < 1)
			ok = false;
		else
		{
			//already in cache
			if(!forceOverwrite && cache.isDownloaded(fromUri)) {
				
				// A cached entry is reused only if its file still exists; a missing file falls
				// through to a fresh download, and forceOverwrite skips this check entirely.
				String filePath = cache.getFilePath(fromUri);
				//check for filePath
				ok = (new File(filePath)).exists();
				if(ok)
				{
					//change status
					cache.setStatus(fromUri, CacheItemState.READY);
					
					//broadcast message that url already has been cached
					Intent in = new Intent();
					in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE");
					in.addCategory(Intent.CATEGORY_DEFAULT);
					in.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", fromUri);
					in.putExtra("com.mivorio.dev128364.app179977.extra.TO_PATH", filePath);
					in.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", autoYesPlay);
					sendBroadcast(in);
					// Returns before the StorageUtil check, so a cached file is reported even when
					// downloading is not allowed.
					return true;
				}
			}
			
			//no available internet connection
			ok = StorageUtil.isDownloadAllowed();
			// After a failed existence check above, ok is replaced here by the StorageUtil answer.
			if(ok)
			{
	
				//change status
				cache.setStatus(fromUri, CacheItemState.QUEUED);
				
				// Makes sure the cache directory exists before the downloader writes into it;
				// mkdirs simply returns false when it already exists.
				new File(cache.getCachePath()).mkdirs();
				// A new target path is assigned for every download, replacing any path stored
				// earlier for this URI.
				String toPath = cache.createPath(fromUri);
				cache.setFilePath(fromUri, toPath);
				
				Intent in = new Intent(this, FileDownloader.class);
				in.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", fromUri);
				in.putExtra("com.mivorio.dev128364.app179977.extra.TO_PATH", cache.getFilePath(fromUri));
				in.putExtra("com.mivorio.dev128364.app179977.extra.ACCEPT_HEADER", "audio/*");
				in.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", autoYesPlay);
				// The downloader is told not to overwrite regardless of forceOverwrite, which only
				// affects the cache check above.
				in.putExtra("com.mivorio.dev128364.app179977.extra.OVERWRITE", false);
				ArrayList<String> unacceptableMIMETypes = new ArrayList<String>();
				unacceptableMIMETypes.add("text/html");
				in.putStringArrayListExtra("com.mivorio.dev128364.app179977.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMIMETypes); 
				
				startService(in);				
			}
			//no internet connection. don't even give a try
			else 
				ok = false;
		}
		// True means a download was queued; false covers bad input, a missing map and disallowed
		// downloads.
		return ok;
	}	

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new LocalBinder built around this instance.
		return new LocalBinder<AudioCacheService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent){
		// Returning true makes the system call onRebind, not onBind, when clients bind again.
		return true;
	}

	@Override
	public void onCreate() 
	{
		// Replaces a missing map or the shared EMPTY instance with a new one, so the observer set
		// next is never attached to EMPTY.
		if(cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		
		cache.setCallback(new ServiceCacheObserver(this));
		
		// The null checks stop repeated onCreate calls from registering a receiver twice;
		// onDestroy sets them back to null.
		if(downloaderReceiver == null)
		{
			IntentFilter filter	= new IntentFilter("com.mivorio.dev128364.app179977.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app179977.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev128364.app179977.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app179977.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if(downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}
		if(saverReceiver == null)
		{
			IntentFilter filter	= new IntentFilter("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// A new saver receiver cannot match any earlier save, so the save state starts
				// clear.
				saving = false;
				savingFileName = "";
			}
		}
		if(loaderReceiver == null)
		{
			IntentFilter filter	= new IntentFilter("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if(loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On API 33 and above receivers are registered as not exported, so only broadcasts from
		// this app reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy(){
		// Receivers are unregistered first so no worker result can touch the state during
		// teardown.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// The loaded map is saved while cache is still set, because startSave does nothing once
		// cache is null; with nothing loaded, the empty name makes this a no-op.
		startSave(loadedFileName);
		if(cache != null)
			cache.setCallback(null);
		
		// From here on, every AudioCache accessor returns its fallback value.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		
		// START and SET_ITEM are accepted but do nothing.
		if(action.equals("com.mivorio.dev128364.app179977.AudioCache.action.START")) {
				
		}
		else if(action.equals("com.mivorio.dev128364.app179977.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// SAVE_CACHE and LOAD_CACHE without a file name fall back to the same default file, so
			// a save and a later load pair up.
			if(fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev128364.app179977_cache.dat";
			
			startSave(fileName);
		}
		else if(action.equals("com.mivorio.dev128364.app179977.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			if(fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev128364.app179977_cache.dat";
			
			startLoad(fileName);
		}
		else if(action.equals("com.mivorio.dev128364.app179977.AudioCache.action.SET_ITEM")){
			
		}
		else if(action.equals("com.mivorio.dev128364.app179977.AudioCache.action.DOWNLOAD")){
			download(intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev128364.app179977.extra.OVERWRITE", false), 
					 intent.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false));
		}
		else if(action.equals("com.mivorio.dev128364.app179977.AudioCache.action.DELETE")){
			deleteFile(intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI"));
		}
		
		// Not sticky: after killing the service the system does not restart it with a null intent.
		return START_NOT_STICKY;
	}
	
	final void broadcastErrorMessage(String url, String error)
	{
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE", error);
		// The URL goes under the FILE extra here, while the download broadcasts use FROM_URI.
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILE", url);
		sendBroadcast(in);
	}
	
	final void broadcastFileError(String url) {
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILE", url);
		sendBroadcast(in);
	}
	
	final void broadcastError() {
		// A generic error is an ERROR broadcast with an empty FILE extra and no message.
		broadcastFileError("");
	}
	
	final void broadcastStatusChange(String url, CacheItemState status) {
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent by enum name; receivers can turn it back with valueOf.
		in.putExtra("com.mivorio.dev128364.app179977.extra.STATUS", status.name());
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILE", url);
		sendBroadcast(in);
	}
	
	final void broadcastDownloaded(String url, String fileName, boolean autoplay)
	{
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", url);
		in.putExtra("com.mivorio.dev128364.app179977.extra.TO_PATH", fileName);
		in.putExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", autoplay);
		sendBroadcast(in);
	}
	
	/**
	 * Carries the same FROM_URI and TO_PATH pair as the download broadcasts.
	 */
	final void broadcastDeleted(String url, String fileName)
	{
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", url);
		in.putExtra("com.mivorio.dev128364.app179977.extra.TO_PATH", fileName);
		sendBroadcast(in);
	}
	
	final void broadcastDownloading(String url, String fileName) {
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADING");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FROM_URI", url);
		in.putExtra("com.mivorio.dev128364.app179977.extra.TO_PATH", fileName);
		sendBroadcast(in);
	}
	
	final void broadcastCancelled(String fileName)
	{
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// The loader and saver receivers both send this same action, so the FILENAME is the only
		// part of it that names what was cancelled.
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
		sendBroadcast(in);
	}
	
	final void broadcastSaved(String fileName)
	{
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.SAVED");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
		sendBroadcast(in);
	}
	
	final void broadcastLoaded(String fileName)
	{
		Intent in = new Intent();
		in.setAction("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
		sendBroadcast(in);
	}
}
