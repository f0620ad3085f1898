package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a section with the current track, play order (with its shuffle sequence), repeat mode, origin and
 * the player state shown in the list. Built by PlaylistExpander, saved and loaded by PlaylistFileStore.
 * next/previous return false (and stay) when there is no track to move to.
 */
public final class Playlist {
	private final String id;
	private final String ownerClass;
	private final String folder;
	private final PlaylistOrigin origin;
	private final List<AudioItem> items;
	private PlayOrder playOrder;
	private RepeatMode repeatMode;
	private PlayerState state = PlayerState.Stopped;
	private int currentIndex = -1;
	/** SHUFFLE: the item indexes in play order; null when SEQUENTIAL. */
	int[] sequence;

	/**
	 * Null strings become "", a null origin becomes AUTOMATIC, a null order SEQUENTIAL and a null
	 * repeat mode OFF. The items are copied into a read-only list, so later changes to the
	 * caller's list do not reach the playlist.
	 */
	Playlist(String id, String ownerClass, String folder, PlaylistOrigin origin, PlayOrder playOrder,
			RepeatMode repeatMode, List<AudioItem> items) {
		this.id = id != null ? id : "";
		this.ownerClass = ownerClass != null ? ownerClass : "";
		this.folder = folder != null ? folder : "";
		this.origin = origin != null ? origin : PlaylistOrigin.AUTOMATIC;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		// this.playOrder is still null here, so SHUFFLE draws a sequence now; with currentIndex
		// -1, no track is put first.
		setPlayOrder(playOrder != null ? playOrder : PlayOrder.SEQUENTIAL);
	}

	/** Whether any track of the section's arrays must be expanded (a playlist file or a podcast feed). */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesRes);
		String[] files = resources.getStringArray(filesRes);
		// Entries beyond the shorter array are ignored, and an unknown type name makes valueOf
		// throw IllegalArgumentException.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (PlaylistExpander.isExpandable(TrackType.valueOf(types[i].trim()), files[i]))
				return true;
		}
		return false;
	}

	public static void prepare() {
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public String getId() {
		return id;
	}

	/** Same playlist (same id); the content may differ. */
	public boolean matches(Playlist other) {
		// Compares ids only.
		return other != null && id.equals(other.id);
	}

	/** Same content: id, owner, folder, origin, order, repeat mode, items and current item. */
	public boolean isEqualTo(Object o) {
		// This is not equals(), so hash-based collections do not use it. Player state and the
		// shuffle sequence are not compared.
		if (!(o instanceof Playlist))
			return false;
		Playlist p = (Playlist) o;
		return matches(p) && ownerClass.equals(p.ownerClass) && folder.equals(p.folder) && origin == p.origin
				&& playOrder == p.playOrder && repeatMode == p.repeatMode && items.equals(p.items)
				&& currentIndex == p.currentIndex;
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Case-insensitive, and the first match wins.
			if (items.get(i).getUri().equalsIgnoreCase(uri))
				return i;
		}
		return -1;
	}

	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : "";
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// -1 clears the current track; other out-of-range indexes are silently ignored.
		if (index == -1 || isValidIndex(index))
			currentIndex = index;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrent(int index) {
		// -1 never counts as current, even when no track is current.
		return index != -1 && index == currentIndex;
	}

	/**
	 * Moves to the next track in play order. On completion (AUTOMATIC) ONE_TRACK stays on the track; past the last
	 * track only ALL_TRACKS wraps around.
	 */
	public boolean next(AdvanceMode mode) {
		if (items.isEmpty())
			return false;
		// With no current track, next() starts at the first track in play order, which is the
		// sequence's first when shuffled.
		if (currentIndex == -1) {
			currentIndex = itemAt(0);
			return true;
		}
		// Returns true without moving.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK)
			return true;
		// With sequence {2,0,1} and current item 0, position 2 gives item 1. From item 1, position
		// 3 reaches size 3, so only ALL_TRACKS wraps to item 2; otherwise next() returns false and
		// stays.
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			position = 0;
		}
		currentIndex = itemAt(position);
		return true;
	}

	/** Moves to the previous track in play order; before the first only ALL_TRACKS wraps around. */
	public boolean previous() {
		if (items.isEmpty())
			return false;
		// With no current track, previous() also picks the first track in play order.
		int position = currentIndex == -1 ? 0 : positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			position = items.size() - 1;
		}
		currentIndex = itemAt(position);
		return true;
	}

	private int itemAt(int position) {
		// Maps a play position to an item index; positionOf does the reverse.
		return sequence != null ? sequence[position] : position;
	}

	private int positionOf(int index) {
		if (sequence != null) {
			for (int p = 0; p < sequence.length; p++) {
				if (sequence[p] == index)
					return p;
			}
		}
		// The sequence holds every item index, so while shuffled the loop always finds the index.
		return index;
	}

	public PlayerState getState() {
		return state;
	}

	public void setPlayerState(PlayerState state) {
		this.state = state;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** SHUFFLE draws a new sequence that starts with the current track (if any). */
	public void setPlayOrder(PlayOrder playOrder) {
		// Switching from SHUFFLE to SHUFFLE keeps the old sequence. With 4 items and current 2,
		// the sequence becomes [2, then 0, 1 and 3 in random order].
		if (playOrder == PlayOrder.SHUFFLE && this.playOrder != PlayOrder.SHUFFLE) {
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < items.size(); i++) {
				if (i != currentIndex)
					order.add(i);
			}
			Collections.shuffle(order, new Random());
			if (currentIndex != -1)
				order.add(0, currentIndex);
			sequence = new int[order.size()];
			for (int p = 0; p < sequence.length; p++)
				sequence[p] = order.get(p);
		} else if (playOrder != PlayOrder.SHUFFLE) {
			sequence = null;
		}
		this.playOrder = playOrder;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public String getFolder() {
		return folder;
	}

	public String getOwnerClass() {
		return ownerClass;
	}

	public PlaylistOrigin getOrigin() {
		return origin;
	}

	List<AudioItem> getItems() {
		return items;
	}
}
