/*
 * Clears the host's track-info flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
   final Podcast2452 podcast;

   CancelListener(Podcast2452 host) {
      podcast = host;
   }

   public final void onCancel(DialogInterface dialog) {
      podcast.showingTrackInfo = false;
   }

}
