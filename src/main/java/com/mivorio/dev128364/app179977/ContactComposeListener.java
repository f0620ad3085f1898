package com.mivorio.dev128364.app179977;

import android.view.View;

/**
 * On a tap, opens the email composer addressed to the stored address, with an empty subject and an
 * empty body.
 */
final class ContactComposeListener implements View.OnClickListener {
    final Contact3744 contact;
    final String email;

    ContactComposeListener(Contact3744 contact, String email) {
        this.contact = contact;
        this.email = email;
    }

    public final void onClick(View view) {
        ContactIntents.compose(this.contact, this.email, "", "");
    }
}
