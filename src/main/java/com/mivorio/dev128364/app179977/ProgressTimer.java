/*
 * Runs a task on the Handler's thread every intervalMs milliseconds after start until stop.
 * RepeatingTaskTicker does the ticking by reposting tickRunnable after each run.
 */
package com.mivorio.dev128364.app179977;

import android.os.Handler;

public final class ProgressTimer {
    int intervalMs = 500;
    Handler handler;
    private boolean running;
    Runnable task;
    Runnable tickRunnable;

    public ProgressTimer(Runnable task) {
        if(task != null) {
            this.task = task;
            this.tickRunnable = new RepeatingTaskTicker(this);
        }

        // new Handler() binds to the Looper of the constructing thread.
        this.handler = new Handler();
    }

    public final void start() {
        // The running flag keeps a second start from posting a second chain of ticks.
        if(!this.running) {
            this.handler.postDelayed(this.tickRunnable, this.intervalMs);
            this.running = true;
        }

    }

    public final void stop() {
        this.handler.removeCallbacks(this.tickRunnable);
        this.running = false;
    }
}
