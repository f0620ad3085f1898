/*
 * Click handler that picks a label, then shows either the stored address or, when the address is
 * empty, the HTML's plain text as a query.
 */
package com.mivorio.dev128364.app179977;

import android.text.Html;
import android.view.View;

final class ContactDetailListener implements View.OnClickListener {
    final Contact3744 contact;
    final String html;
    final String title;
    final String address;

    ContactDetailListener(Contact3744 contact, String title, String html, String address) {
        this.contact = contact;
        this.title = title;
        this.html = html;
        this.address = address;
    }

    public final void onClick(View view) {
        String label = this.title;
        if(label.equals("")) {
            // With no title, the label falls back to the HTML with its markup stripped.
            label = Html.fromHtml(this.html).toString();
        }

        if(!this.address.equals("")) {
            ContactIntents.showAddress(this.contact, this.address, label);
        } else {
            ContactIntents.showQuery(this.contact, Html.fromHtml(this.html).toString(), label);
        }
    }
}
