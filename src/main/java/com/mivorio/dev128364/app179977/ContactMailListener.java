package com.mivorio.dev128364.app179977;

import android.view.View;

final class ContactMailListener implements View.OnClickListener {
    final Contact3744 contact;
    final String value;

    ContactMailListener(Contact3744 contact, String value) {
        this.contact = contact;
        this.value = value;
    }

    public final void onClick(View view) {
        ContactIntents.open(this.contact, this.value);
    }
}
