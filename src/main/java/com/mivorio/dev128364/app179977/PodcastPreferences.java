/*
 * Shows the preference screen from R.xml.podcast_prefs under a configured action bar and keeps
 * each list preference's summary showing its chosen entry. The change listener is registered in
 * onResume and removed in onPause, so summaries update only while the screen is visible. For that
 * reason onResume also refreshes the play-mode summary itself. getDefaultPlayMode reads the same
 * DEFAULT_PLAY_MODE key from the default shared preferences for callers elsewhere.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference playModePreference;
	
	/**
	 * Falls back to STREAM when no value is stored; a stored string that is not a PlayerType name
	 * makes valueOf throw IllegalArgumentException.
	 */
	public static PlayerType getDefaultPlayMode(Context context)
	{
		PlayerType playMode = PlayerType.STREAM;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (sharedPreferences != null)
			playMode = PlayerType.valueOf(sharedPreferences.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
		
		return playMode;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.podcast_prefs);
        
    	ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	ActionBarUtils.setupActionBar(actionBar, true, false);
        	ActionBarUtils.setTitle(actionBar, getString(R.string.app_name));
    	    actionBar.setHomeButtonEnabled(false);
        }
        
        // Kept for onResume, which sets its summary directly.
        playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (sharedPreferences != null)
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Mirrors the registration in onResume, so no callbacks reach the activity while it is
		// paused.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// A key with no preference on this screen gives null, which fails the instanceof test and
		// is ignored.
		Preference preference = findPreference(key);
		
		if (preference instanceof ListPreference)
		{
			ListPreference listPreference = (ListPreference)preference;
			listPreference.setSummary(listPreference.getEntry());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		AdHelper.stop();
	}
}
