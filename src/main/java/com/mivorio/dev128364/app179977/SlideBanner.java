/*
 * Base for banners whose subclasses supply the layout, the ViewStub id, an enabled check and a
 * hook for each inflated view. loadStub inflates the banner into a ViewStub already in the
 * activity's layout. show instead inflates a free-standing view, adds it to a container and, for
 * DOWN or UP, schedules a slide-out animation. Both do nothing when isEnabled returns false. The
 * attach, detach and destroy hooks are empty for subclasses to override.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideBanner {
    BannerListener listener;
    boolean shown = false;

    protected abstract int getLayoutId();

    protected abstract int getStubId();

    protected abstract boolean isEnabled();

    protected abstract boolean onViewInflated(View view);

    protected void onAttached(Activity activity) {
    }

    protected void onDestroyed(Activity activity) {
    }

    protected void onDetached(Activity activity) {
    }

    public View createView(LayoutInflater inflater) {
        int layoutId = this.getLayoutId();
        if(this.isEnabled() && inflater != null) {
            // With a null parent, the root's XML layout parameters are not applied. Unlike in
            // loadStub, the result of onViewInflated is ignored here.
            View view = inflater.inflate(layoutId, null);
            if(view != null) {
                this.onViewInflated(view);
                return view;
            }
        }

        return null;
    }

    public boolean loadStub(Activity activity) {
        boolean loaded = false;
        if(this.isEnabled() && activity != null) {
            ViewStub stub = (ViewStub)activity.findViewById(this.getStubId());
            if(activity != null && stub != null) {
                // Nothing is inflated unless ActivityGuard allows it, and the stub is then hidden
                // below.
                if(ActivityGuard.canShow(activity)) {
                    // 50dp converted to pixels
                    int minHeight = 0;
                    if(activity != null) {
                        // Converts 50dp to pixels, rounding to the nearest pixel. For example,
                        // density 2.0 gives 100.5, truncated to 100.
                        minHeight = (int)(activity.getResources().getDisplayMetrics().density * 50.0F + 0.5F);
                    }

                    int layoutId = this.getLayoutId();
                    stub.setLayoutResource(layoutId);
                    // With NO_ID, the inflated view keeps the id from its own layout.
                    stub.setInflatedId(View.NO_ID);
                    View view = stub.inflate();
                    if(view != null) {
                        if(minHeight > 0) {
                            view.setMinimumHeight(minHeight);
                        }

                        // The subclass decides success; false leads to the stub being hidden
                        // below.
                        loaded = this.onViewInflated(view);
                    }
                }

                if(!loaded) {
                    // After inflation, ViewStub forwards visibility to the inflated view, so a
                    // rejected banner is hidden too.
                    stub.setVisibility(View.GONE);
                }

                return loaded;
            }
        }

        return loaded;
    }

    public boolean show(Activity activity, ViewGroup container, AdPosition position) {
        boolean added;
        if(activity != null && container != null) {
            View view = this.createView(activity.getLayoutInflater());
            if(view != null) {
                container.addView(view);
                Handler handler;
                TranslateAnimation animation;
                AccelerateInterpolator interpolator;
                HideOnAnimationEndListener hideListener;
                StartAnimationTask startTask;
                // slide the banner out of view after 20 seconds
                switch (position) {
                    case DOWN:
                        if (LayoutUtils.shouldAnimate(activity)) {
                            handler = new Handler();
                            // A Y delta of 1.0 relative to self moves the banner down by its own
                            // height over 500 ms, accelerating.
                            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
                            animation.setDuration(500L);
                            interpolator = new AccelerateInterpolator(1.0F);
                            animation.setInterpolator(interpolator);
                            hideListener = new HideOnAnimationEndListener(view);
                            animation.setAnimationListener(hideListener);
                            startTask = new StartAnimationTask(view, animation);
                            handler.postDelayed(startTask, 20000L);
                        }
                        break;
                    case UP:
                        if (LayoutUtils.shouldAnimate(activity)) {
                            handler = new Handler();
                            // Same as DOWN, except that -1.0 moves the banner up by its own
                            // height.
                            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
                            animation.setDuration(500L);
                            interpolator = new AccelerateInterpolator(1.0F);
                            animation.setInterpolator(interpolator);
                            hideListener = new HideOnAnimationEndListener(view);
                            animation.setAnimationListener(hideListener);
                            startTask = new StartAnimationTask(view, animation);
                            handler.postDelayed(startTask, 20000L);
                        }
                        break;
                    default:
                        break;
                }

                // This is true whenever the view was added, with or without an animation. Other
                // positions add the banner without animating it.
                added = true;
            } else {
                added = false;
            }
        } else {
            added = false;
        }

        return added;
    }
}
