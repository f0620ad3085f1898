/*
 * Position updater for Radio6780. It reads the playback position from the service, shows it on the
 * seek bar when one exists and as time text, and re-posts positionUpdater one second later while
 * the service is playing.
 */
package com.mivorio.dev128364.app179977;

final class Radio6780ProgressUpdateTask implements Runnable
{
    final Radio6780 radio;
    Radio6780ProgressUpdateTask(Radio6780 radio)
    {
        this.radio = radio;
    }

    // Updater
    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                final int progress = radio.audioService.getPosition();
                
                // A position of -1 shows the text 0:00, while the seek bar is still given -1.
                if (progress != -1)
                {
                    radio.seekBar.setProgress(progress);
    
                    radio.setTimeText(Radio6780.formatPosition(progress));
                }
                else
                {
                    radio.seekBar.setProgress(progress);
    
                    radio.setTimeText("0:00");
                }
                
                // Rescheduling stops once the service is not playing, so pausing or stopping ends
                // the loop until something posts the updater again.
                if (radio.audioService.isPlaying())
                {
                    // Keep it going
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            }
            else
            {
                
                // Without a seek bar, the loop posts on timeCurrent, so that view must be non-null
                // whenever the service is playing.
                final int progress = radio.audioService.getPosition();
                
                if (progress != -1)
                {
                    radio.setTimeText(Radio6780.formatPosition(progress));
                }
                else
                {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // Keep it going
                    radio.timeCurrent.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
