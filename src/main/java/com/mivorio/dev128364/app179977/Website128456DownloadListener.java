package com.mivorio.dev128364.app179977;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

// A download link is handed to an app that views its type, or else to any app that opens the link;
// with neither, a toast says so.
final class Website128456DownloadListener implements DownloadListener {
    final Website128456 website;

    Website128456DownloadListener(Website128456 website) {
        this.website = website;
    }

    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With the type set, only apps that declare this MIME type match.
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
            this.website.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // The retry uses the URL alone, so apps match on its scheme.
                this.website.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this.website, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
