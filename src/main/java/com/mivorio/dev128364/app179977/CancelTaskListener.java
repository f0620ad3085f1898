/*
 * When its dialog is cancelled, stops the host's pending task and clears the state tied to it.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
   final Podcast2452 podcast;

   CancelTaskListener(Podcast2452 host) {
      podcast = host;
   }

   public final void onCancel(DialogInterface dialog) {
      // Does nothing when no task is pending. Otherwise it requests cancellation, then clears the
      // task, infoItem and the dialog with id 3.
      if (podcast.pendingTask != null) {
         podcast.pendingTask.cancel(true);
         podcast.pendingTask = null;
         podcast.infoItem = null;
         podcast.removeDialog(3);
      }
   }

}
