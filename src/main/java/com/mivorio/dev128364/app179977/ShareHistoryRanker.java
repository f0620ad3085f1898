/*
 * Orders share targets by how often and how recently their package appears in the share history.
 * Each run resets all weights to zero and indexes the targets by package name. It then walks the
 * history from newest to oldest, adding each record's weight times a decaying factor, and finally
 * sorts the list by ShareTarget's natural ordering.
 */
package com.mivorio.dev128364.app179977;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShareHistoryRanker implements ShareTargetSorter {
    private final Map<String, ShareTarget> scores;
    final ShareChooserModel host;

    ShareHistoryRanker(ShareChooserModel host) {
        this.host = host;
        this.scores = new HashMap();
    }

    @Override
    public final void rank(List<ShareTarget> unranked, List<ShareRecord> history) {
        // The map is reused across calls, so it is cleared first; if two targets share a package,
        // the later one replaces the earlier and only it gains weight.
        this.scores.clear();
        int count = unranked.size();
        for (int i = 0; i < count; i++) {
            ShareTarget ranking = unranked.get(i);
            ranking.weight = 0.0f;
            this.scores.put(ranking.resolveInfo.activityInfo.packageName, ranking);
        }
        Map<String, ShareTarget> ranks = this.scores;
        float weight = 1.0f;
        int ix = history.size() - 1;
        // Newer history entries count more; each older one weighs 5% less.
        while (ix >= 0) {
            ShareRecord record = history.get(ix);
            ShareTarget ranking = ranks.get(record.activity.getPackageName());
            if (ranking != null) {
                ranking.weight += record.weight * weight;
                // The factor decays only on matched records; for example, three matching records
                // of weight 1 add 1 + 0.95 + 0.9025 = 2.8525.
                weight *= 0.95f;
            }
            ix--;
        }
        Collections.sort(unranked);
    }
}
