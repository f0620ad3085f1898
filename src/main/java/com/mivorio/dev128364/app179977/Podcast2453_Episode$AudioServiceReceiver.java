/*
 * Mirrors the audio player's broadcasts onto one episode screen. A state change counts only when
 * it comes from player type 2 and the service's current index and item match this episode; any
 * other state change resets the episode's playback view. Position updates move the seek bar and
 * time text, and they are also passed to an optional listener. Track changes update the stored
 * index, and player errors mark the cache state ERROR when the episode has an error view.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2453_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  final Podcast2453_Episode episode;
  
  public Podcast2453_Episode$AudioServiceReceiver(Podcast2453_Episode episode)
  {
    super();
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev128364.app179977.extra.CURRENT_ITEM");
      // Only react when the podcast player is playing this episode's current track
      if (playerType == 2 && this.episode.audioService != null && currentItem != null
          && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex
          && currentItem.matches(this.episode.audioService.getCurrentItem()))
      {
        // The STATE extra must name a PlayerState constant; only Playing also runs
        // onPlaybackStarted.
        this.episode.setPlayerState(PlayerState.valueOf(state));
        if (PlayerState.valueOf(state) == PlayerState.Playing)
        {
          this.episode.onPlaybackStarted();
        }
      }
      else
      {
        // Reached for another player type, another track or item, or a missing service or item, so
        // this episode is shown as stopped and its controls are redrawn.
        this.episode.onPlaybackStopped();
        this.episode.resetPlaybackView();
        this.episode.refreshControls();
      }
      return;
    }

    if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action))
    {
      String file = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILE");
      if (!this.episode.isCurrentFile(file)) return;
      int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
      // The seek bar and the time text are set from the same millisecond value. The listener is
      // still notified when there is no seek bar.
      if (this.episode.seekBar != null)
      {
        this.episode.seekBar.setProgress(seekPosition);
        this.episode.setTimeText(TimeFormatter.formatMillis(seekPosition));
      }
      if (this.episode.positionListener != null)
      {
        this.episode.positionListener.onPositionChanged(file, seekPosition);
      }
      return;
    }

    // Now-playing text changes are consumed here without any update.
    if ("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) return;
    if ("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(action))
    {
      // A missing index reads as -1. That value is stored whenever the current index is anything
      // other than -1.
      int trackIndex = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", -1);
      if (trackIndex != this.episode.trackIndex)
      {
        this.episode.setTrackIndex(trackIndex);
      }
      return;
    }
    if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action))
    {
      // Without an error view the player error is ignored and the cache state is left as it is.
      if (this.episode.errorView == null) return;
      this.episode.setCacheState(CacheItemState.ERROR);
      return;
    }
  }
}
