/*
 * Soundboard version of AudioService. It supplies its own command action strings and notification
 * numbers and leaves the title, progress, buffer and track callbacks empty. A PLAY while already
 * playing restarts the clip from zero. Incoming intents are sent by action to the base class's
 * playback methods, plus a URL action that has no getter here.
 */
package com.mivorio.dev128364.app179977;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
  @Override
  public final String getPlayAction() { return "com.mivorio.dev128364.app179977.soundboard.action.PLAY"; }
  @Override
  public final String getPauseAction() { return "com.mivorio.dev128364.app179977.soundboard.action.PAUSE"; }
  @Override
  public final String getStopAction() { return "com.mivorio.dev128364.app179977.soundboard.action.STOP"; }
  @Override
  public final String getSkipAction() { return "com.mivorio.dev128364.app179977.soundboard.action.SKIP"; }
  @Override
  public final String getRewindAction() { return "com.mivorio.dev128364.app179977.soundboard.action.REWIND"; }

  @Override
  final int getNotificationId() { return 1; }
  @Override
  final int getNotificationRequestCode() { return 2; }
  @Override
  protected final void onTitleChanged( String title ) {}
  @Override
  protected final void onProgressChanged( String uri, long position ) {}
  @Override
  protected final void onBufferUpdate() {}
  @Override
  final void updateFocusState()
  {
    // Focus is requested only when not already held and a helper exists. If the request is
    // refused, focusState stays as it was. This method never gives focus up.
    if ((focusState != FocusState.Focused) && (audioFocusHelper != null))
      if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
        focusState = FocusState.Focused;
  }
  @Override
  protected final void onPlaybackComplete() {}
  @Override
  protected final void onTrackStart() {}
  @Override
  protected final void onTrackEnd() {}

  @Override
  public IBinder onBind( Intent intent )
  {
    return new LocalBinder<SoundboardService>( this );

  }

  @Override
  final void startPlayback( Intent intent )
  {
    // Restart from the beginning if already playing
    if ((playerState == PlayerState.Playing) && (player != null) && player.supports( PlayerCommand.SEEK_TO ))
      player.seekTo( 0 );

    // The base start runs in every case. The seek to zero happens only when playing and the player
    // supports it, so a paused or stopped clip is started without one.
    super.startPlayback( intent );
  }

  @Override
  public void onPrepared( MediaPlayer mp )
  {
    // The state becomes Playing before the notification and player start. The notification reads
    // as the track title followed by the localized playing word in brackets, e.g. "Title
    // (playing)".
    setPlayerState( PlayerState.Playing );
    updateNotification( getTrackTitle() + " (" + getString( R.string.audio_notification_playing ) + ")" );
    startMediaPlayer();
  }

  @Override
  public int onStartCommand( Intent intent, int flags, int id )
  {
    // Ensure we have an intent
    if( intent != null )
    {
    	// Retrieve the action to know what to do with the intent
      String sAction = intent.getAction();

      // Execute commands for each possible action
      if( "com.mivorio.dev128364.app179977.soundboard.action.PLAY".equals( sAction ) )
        startPlayback( intent );
      else if( "com.mivorio.dev128364.app179977.soundboard.action.PAUSE".equals( sAction ) )
        pause( true );
      else if( "com.mivorio.dev128364.app179977.soundboard.action.SKIP".equals( sAction ) )
        skip();
      else if( "com.mivorio.dev128364.app179977.soundboard.action.STOP".equals( sAction ) )
        stopPlayback();
      else if( "com.mivorio.dev128364.app179977.soundboard.action.REWIND".equals( sAction ) )
        rewind();
      else if ( "com.mivorio.dev128364.app179977.soundboard.action.URL".equals( sAction ))
        playUrl( intent );
    } // end if

    // With START_NOT_STICKY, the system does not recreate a killed service just to deliver a null
    // intent. Null intents and unknown actions fall through and do nothing.
    return START_NOT_STICKY;
  } // end func
}
