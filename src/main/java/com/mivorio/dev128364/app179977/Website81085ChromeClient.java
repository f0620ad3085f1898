package com.mivorio.dev128364.app179977;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * Chrome hooks for this section: an overfull database's quota is raised to twice its estimated
 * size, and location prompts are granted, not remembered, only if the section enables geolocation.
 */
final class Website81085ChromeClient extends WebChromeClient {
    final Website81085 website;

    Website81085ChromeClient(Website81085 website) {
        this.website = website;
    }

    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Example: an estimate of 3 MB sets the quota to 6 MB.
        quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if(this.website.geolocationEnabled) {
            callback.invoke(origin, true, false);
        }
    }
}
