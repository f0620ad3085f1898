/*
 * Click handler that passes its stored contact and URI string to ContactIntents.open when the view
 * is tapped.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class ContactWebListener implements View.OnClickListener {
    final Contact3744 contact;
    final String uri;

    ContactWebListener(Contact3744 contact, String uri) {
        this.contact = contact;
        this.uri = uri;
    }

    public final void onClick(View view) {
        ContactIntents.open(this.contact, this.uri);
    }
}
