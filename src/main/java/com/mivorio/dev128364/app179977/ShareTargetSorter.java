/*
 * Contract for ranking share targets with help from a list of past share records.
 */
package com.mivorio.dev128364.app179977;

import java.util.List;

public interface ShareTargetSorter {	
	void rank(List<ShareTarget> unranked, List<ShareRecord> history);
}
