/*
 * Dialog button handler that clears the host's track-info flag, the same effect as CancelListener
 * on cancel.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
   final Podcast2452 podcast;

   DismissListener(Podcast2452 host) {
      podcast = host;
   }

   public final void onClick(DialogInterface dialog, int which) {
      podcast.showingTrackInfo = false;
   }

}
