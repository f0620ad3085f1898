package com.mivorio.dev128364.app179977;

import android.content.ComponentName;

// One past share: the app chosen and its weight.
final class ShareRecord {
    /**
     * This is matched to targets by package name only; the class is not compared.
     */
    final ComponentName activity;
    final float weight;

    ShareRecord(ComponentName activity, float weight) {
        this.activity = activity;
        this.weight = weight;
    }
}
