/*
 * Supplies a list view with one row per playlist item. Each row shows a title, a duration and
 * description line, a marker for the current track, a publish date relative to now, and a cache
 * status taken from an AudioCache. The playlist and the status provider can be replaced later, and
 * each setter calls notifyDataSetChanged so visible rows are rebound. A null playlist gives an
 * empty list.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Playlist playlist;
	/**
	 * Provides cache status and saved progress per item URI. It may be null, and then every row's
	 * status text is cleared.
	 */
	private AudioCache statusProvider;
	/**
	 * When true, descriptions are parsed as HTML and shown as plain text.
	 */
	private boolean showHtml;
	/**
	 * The layout inflated for each new row. Any of the child views read in getView may be missing,
	 * because each holder field is null-checked before use.
	 */
	private final int itemLayoutResId;
	
	public PlaylistAdapter(Context context, Playlist playlist, AudioCache statusProvider, int itemLayoutResId) {
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.statusProvider = statusProvider;
		this.itemLayoutResId = itemLayoutResId;
	}
	
	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist; 
		notifyDataSetChanged();
	}

	public final void setStatusProvider(AudioCache statusProvider) {
		this.statusProvider = statusProvider;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	public final Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so ids do not follow items when the
	 * playlist changes.
	 */
	public final long getItemId(int position) {
		return position;
	}

	public final int getViewTypeCount() {
		return 1;
	}

	public final int getItemViewType(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		PlaylistRowViewHolder holder = null;
		
		// A new row is inflated once and its child views are cached in a holder stored as the
		// view's tag. Recycled rows reuse that holder, so convertView must come from this adapter.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutResId, parent, false);
			if (convertView != null) {
				holder = new PlaylistRowViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.playMarker = (ImageView) convertView.findViewById(R.id.play_marker);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}
		}
		else {
			holder = (PlaylistRowViewHolder) convertView.getTag();
		}
		
		if (playlist != null && holder != null) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				if (holder.title != null) {
					holder.title.setText(item.getTitle());
				}
				if (holder.description != null) {
					String time = "";
					if (item.getDuration() > 0) {
						time = TimeFormatter.formatSeconds(item.getDuration());
					}
					String description = "";
					if (item.getDescription() != null) {
						if (showHtml) {
							description = Html.fromHtml(item.getDescription()).toString();
						}
						else {
							description = item.getDescription();
						}
					}
					// Example: with a duration and a description "Intro", the text is the
					// formatted time, then " - ", then "Intro". With no duration only the
					// description shows, and with no description only the time shows. The extra 3
					// in the capacity covers the separator.
					StringBuilder builder = new StringBuilder(time.length() + description.length() + 3);
					builder.append(time);
					if (description.length() > 0) {
						if (time.length() > 0) {
							builder.append(" - ");
						}
						builder.append(description);
					}
					holder.description.setText(builder);
				}
				
				// Current playing/paused track
				if (holder.playMarker != null) {
					// The marker follows the playlist's own state: Stopped shows the current-track
					// icon, Paused the paused icon, and any other state the playing icon. Rows
					// that are not current hide the marker but keep its space.
					if (playlist.isCurrent(position)) {
						if (playlist.getState() == PlayerState.Stopped) {
							holder.playMarker.setImageResource(R.drawable.indicator_current_track);
						}
						else if (playlist.getState() == PlayerState.Paused) {
							holder.playMarker.setImageResource(R.drawable.indicator_paused);
						}
						else {
							holder.playMarker.setImageResource(R.drawable.indicator_playing);
						}
						holder.playMarker.setVisibility(View.VISIBLE);
					}
					else {
						holder.playMarker.setVisibility(View.INVISIBLE);
					}
				}
				
				// Set publish date
				if (holder.date != null) {
					// The raw date is set first so that rows with a null or empty date still
					// replace text left over from a recycled row.
					holder.date.setText(item.getPubDate());
				}
				if (holder.date != null && item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date pubDate = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (pubDate != null) {
						// A parsed date is shown relative to now at minute resolution in
						// abbreviated form. A date that cannot be parsed falls back to the raw
						// string.
						holder.date.setText(DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
					}
					else {
						holder.date.setText(item.getPubDate());
					}
				}
				
				// Status
				if (holder.status != null && statusProvider != null) {
					final CacheItemState cacheStatus = statusProvider.getStatus(item.getUri()); 
					if (cacheStatus == CacheItemState.PAUSED) {
						Context context = holder.status.getContext();
						int progress = statusProvider.getProgress(item.getUri());
						// Progress is in milliseconds and is passed to the percent as whole
						// seconds to match the duration. For example, 90500 ms becomes 90 seconds.
						if (progress > 0) {
							int duration = item.getDuration();
							if (duration > 0) {
								holder.status.setText(context.getString(R.string.paused_at_x_with_percent,
										TimeFormatter.formatMillis(progress), TimeFormatter.formatPercent(progress / 1000, duration)));
							}
							else {
								holder.status.setText(context.getString(R.string.paused_at_x, TimeFormatter.formatMillis(progress)));
							}
						}
						else {
							holder.status.setText(cacheStatus.getLabel(context));
						}
					}
					else if (cacheStatus == CacheItemState.STOPPED) {
						// Special case for stopped so that progress is observed
						Context context = holder.status.getContext();
						// A stopped item with saved progress shows the same paused-at text, so a
						// partly heard episode keeps its position. With no progress the text is
						// blank instead of a label.
						int progress = statusProvider.getProgress(item.getUri());
						if (progress > 0) {
							int duration = item.getDuration();
							if (duration > 0) {
								holder.status.setText(context.getString(R.string.paused_at_x_with_percent,
										TimeFormatter.formatMillis(progress), TimeFormatter.formatPercent(progress / 1000, duration)));
							}
							else {
								holder.status.setText(context.getString(R.string.paused_at_x, TimeFormatter.formatMillis(progress)));
							}
						}
						else {
							holder.status.setText("");
						}
					}
					else if (cacheStatus == CacheItemState.READY || cacheStatus == CacheItemState.ERROR
							|| cacheStatus == CacheItemState.CANCELLED) {
						holder.status.setText("");
					}
					else {
						holder.status.setText(cacheStatus.getLabel(holder.status.getContext()));
					}
				}
				else if (holder.status != null) {
					holder.status.setText("");
				}
			}
			else {
				if (holder.title != null) {
					// A null item gets an error title and a cleared description. The date, status
					// and marker keep whatever the recycled row held.
					holder.title.setText("Error: item " + position + " is null");
				}
				if (holder.description != null) {
					holder.description.setText("");
				}
			}
		}
		
		return convertView;
	}

	public final boolean hasStableIds() {
		return false;
	}
}
