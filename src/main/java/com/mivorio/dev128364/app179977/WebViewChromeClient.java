/*
 * Chrome client for the page's web view. It grants database quota increases and answers
 * geolocation prompts according to the page's allowGeolocation flag.
 */
package com.mivorio.dev128364.app179977;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class WebViewChromeClient extends WebChromeClient {
    final Custompage85962 page;

    WebViewChromeClient(Custompage85962 page) {
        this.page = page;
    }

    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The new quota is twice the estimated size; for example, an estimate of 5 MB gives 10 MB.
        quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if(this.page.allowGeolocation) {
            // Granted, but not retained beyond the current page. When the flag is off, the
            // callback is not invoked.
            callback.invoke(origin, true, false);
        }
    }
}
