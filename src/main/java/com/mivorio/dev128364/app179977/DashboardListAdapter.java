/*
 * Fills dashboard rows from two parallel string arrays of titles and subtitles, plus a thumbnail
 * per row served by a ThumbnailLoader. Rows are recycled through a DashboardRowViewHolder kept as
 * the view's tag. A thumbnail already in the loader's cache is shown at once. Otherwise a
 * ThumbnailTask is queued for the loader's worker thread and the placeholder is shown. release
 * recycles the icon array and shuts the loader down, and updateResources passes fresh Resources to
 * the loader.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardListAdapter extends BaseAdapter {
    private String[] titles;
    private String[] subtitles;
    protected int subtitleId;
    protected int titleId;
    protected int thumbnailId;
    protected int rowLayoutId;
    private int accentColor;
    private TypedArray iconArray;
    private final boolean showSubtitles;
    protected final LayoutInflater inflater;
    private final Context context;
    private ThumbnailLoader imageLoader = null;
    private Bitmap placeholder = null;

    public DashboardListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rowLayoutId = R.layout.mivorio_dashboard_list_row;
        this.thumbnailId = R.id.dashboard_thumbnail;
        this.titleId = R.id.dashboard_title;
        this.subtitleId = R.id.dashboard_subtitle;
        this.showSubtitles = true;
        Resources resources = context.getResources();
        // Without Resources, no arrays or loader are created and the fallback accent color is
        // used.
        if(resources != null) {
            this.titles = resources.getStringArray(R.array.activity_000_titles);
            this.subtitles = resources.getStringArray(R.array.activity_000_subtitles);
            this.imageLoader = new ThumbnailLoader(new DiskImageCache(context), context);

            try {
                this.accentColor = resources.getColor(R.color.secondary_color);
                // Returning here skips the fallback below. A missing color resource lands in the
                // catch and falls through to it.
                return;
            } catch (Resources.NotFoundException e) {
            }
        }

        this.accentColor = 0xFF0084C1;
    }

    public final void release() {
        if(this.iconArray != null) {
            this.iconArray.recycle();
        }

        if(this.imageLoader != null) {
            this.imageLoader.shutdown();
        }
    }

    public final void updateResources(Context context) {
        if(context != null && this.imageLoader != null) {
            Resources resources = context.getResources();
            if(resources != null) {
                this.imageLoader.updateResources(resources);
            }
        }
    }

    public int getCount() {
        // subtitles is indexed by the same positions, so it must be at least as long as titles.
        return this.titles.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        // The position doubles as the id. The arrays are only set in the constructor, which keeps
        // ids stable.
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only freshly inflated rows get a new holder; a recycled convertView already carries one
        // in its tag.
        if(view == null) {
            view = this.inflater.inflate(this.rowLayoutId, parent, false);
            if(view != null) {
                DashboardRowViewHolder holder = new DashboardRowViewHolder();
                holder.titleView = (TextView) view.findViewById(this.titleId);
                holder.subtitleView = (TextView) view.findViewById(this.subtitleId);
                holder.thumbnailView = (ImageView) view.findViewById(this.thumbnailId);
                view.setTag(holder);
            }
        }

        if(view != null) {
            DashboardRowViewHolder holder = (DashboardRowViewHolder) view.getTag();
            if(holder != null) {
                if(holder.thumbnailView != null) {
                    ThumbnailRequest request = new ThumbnailRequest(holder.thumbnailView, position);
                    // The thumbnail view is tagged with the position it should show. The tag is
                    // cleared once a cached drawable is set directly.
                    holder.thumbnailView.setTag(Integer.valueOf(position));
                    ThumbnailLoader loader = this.imageLoader;
                    Drawable drawable;
                    // use the cached thumbnail if present, otherwise queue a background load
                    lookup: {
                        // A cached entry that turns out to be null counts as a miss and is queued
                        // again.
                        if(loader.cache.contains(position)) {
                            drawable = loader.cache.get(position);
                            if(drawable != null) {
                                break lookup;
                            }
                        }

                        ThumbnailTask task = new ThumbnailTask(loader);
                        task.position = position;
                        task.request = request;
                        loader.queue.add(task);
                        // A Thread can be started only once. A new worker is started, a finished
                        // one is replaced by a fresh Thread over loadTask, and a live one is left
                        // running.
                        if(loader.worker.getState() == Thread.State.NEW) {
                            loader.worker.start();
                        } else if(loader.worker.getState() == Thread.State.TERMINATED) {
                            loader.worker = new Thread(loader.loadTask);
                            loader.worker.start();
                        }

                        drawable = null;
                    }

                    if(drawable != null) {
                        holder.thumbnailView.setImageDrawable(drawable);
                        holder.thumbnailView.setTag(null);
                    } else {
                        // No cached drawable yet, so the placeholder bitmap fills the view.
                        holder.thumbnailView.setImageBitmap(this.placeholder);
                    }
                }

                if(holder.subtitleView != null) {
                    String subtitle = this.subtitles[position];
                    holder.subtitleView.setText(subtitle);
                    // The subtitle is hidden when empty, so the row shows only the title.
                    if(this.showSubtitles && !subtitle.equals("")) {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        holder.subtitleView.setVisibility(View.GONE);
                    }
                }

                if(holder.titleView != null) {
                    holder.titleView.setText(this.titles[position]);
                }
            }
        }

        return view;
    }
}
