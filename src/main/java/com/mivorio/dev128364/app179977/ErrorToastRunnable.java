/*
 * Removes the dialog with id 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev128364.app179977;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
   final Podcast2452 podcast;

   ErrorToastRunnable(Podcast2452 host) {
      podcast = host;
   }

   public final void run() {
      podcast.removeDialog(3);
      Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

}
