/*
 * Click handler that opens the stored URL through ContactIntents.openUrl. If no installed activity
 * can handle the URL, it shows a short toast instead.
 */
package com.mivorio.dev128364.app179977;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class ContactUrlListener implements View.OnClickListener {
    final Contact3744 contact;
    final String url;

    ContactUrlListener(Contact3744 contact, String url) {
        this.contact = contact;
        this.url = url;
    }

    public final void onClick(View view) {
        try {
            ContactIntents.openUrl(this.contact, this.url);
        } catch (ActivityNotFoundException e) {
            // The contact serves as the Context for the toast.
            Toast.makeText(this.contact, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }

    }
}
