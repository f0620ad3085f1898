package com.mivorio.dev128364.app179977;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Keeps the section's pageLoading flag and progress display in step with page loads, and routes
 * each navigated URL either to the WebView or, through an ACTION_VIEW intent, to another app.
 */
final class Website81085ViewClient extends WebViewClient {
    final Website81085 website;

    Website81085ViewClient(Website81085 website) {
        this.website = website;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.website.pageLoading = true;
        this.website.showProgress();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.website.pageLoading = false;
        this.website.hideProgress();
    }

    // Web pages stay in the view (unless the section opens links outside); tel:, mailto:, geo:,
    // market:, vnd.youtube: and other schemes go to the app that handles them.
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean web = url.startsWith("http:") || url.startsWith("https:");
        // False means the WebView loads the URL itself. That holds for file: always, and for
        // http/https unless openLinksOutside is set, in which case web links also leave the view.
        if((web && !this.website.openLinksOutside) || url.startsWith("file:")) {
            return false;
        }
        try {
            this.website.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.website, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }
        // True keeps the WebView from loading the URL even when no app handled it and only the
        // toast appeared.
        return true;
    }
}
