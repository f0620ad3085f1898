package com.mivorio.dev128364.app179977;

import android.content.pm.ResolveInfo;

// An app that can take a share, ranked by weight (highest first).
final class ShareTarget implements Comparable<ShareTarget> {
    final ResolveInfo resolveInfo;
    /**
     * ShareHistoryRanker.rank resets this to zero and then adds up history weights.
     */
    float weight;

    ShareTarget(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public final int compareTo(ShareTarget other) {
        // The arguments are swapped so that ascending sorting puts the highest weight first.
        return Float.compare(other.weight, this.weight);
    }
}
