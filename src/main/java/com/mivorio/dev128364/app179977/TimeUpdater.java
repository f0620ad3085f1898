package com.mivorio.dev128364.app179977;

/**
 * Copies the audio service's position into the radio screen's seek bar and time text. While
 * playback continues, it reposts itself one second later on the time view.
 */
final class TimeUpdater implements Runnable
{
    final Radio6779 radio;
    TimeUpdater(Radio6779 radio)
    {
        this.radio = radio;
    }

    // Updater
    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            final int progress = radio.audioService.getPosition();

            if (radio.seekBar != null)
                radio.seekBar.setProgress(progress);

            if (progress != -1)
                radio.setTimeText(Radio6779.formatTime(progress));
            else
                radio.setTimeText("0:00");

            // The chain stops once playback stops or the view is null, and it resumes only when
            // the runnable is posted again.
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null)
            {
                // Keep it going
                radio.timeCurrentView.postDelayed(radio.updateTimeRunnable, 1000);
            }
        }
    }
}
