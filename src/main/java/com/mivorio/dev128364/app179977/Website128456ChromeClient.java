package com.mivorio.dev128364.app179977;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * WebView hooks for this section: a full database gets twice its estimated size as quota, and a
 * location prompt is granted without being remembered, only when the section enables geolocation.
 */
final class Website128456ChromeClient extends WebChromeClient {
    final Website128456 website;

    Website128456ChromeClient(Website128456 website) {
        this.website = website;
    }

    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Example: an estimate of 5 MB sets the quota to 10 MB.
        quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if(this.website.geolocationEnabled) {
            callback.invoke(origin, true, false);
        }
    }
}
