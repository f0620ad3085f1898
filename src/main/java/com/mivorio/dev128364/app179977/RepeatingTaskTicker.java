/*
 * Runs the timer's task and then reposts itself after intervalMs. Ticks continue until
 * ProgressTimer.stop removes the pending post.
 */
package com.mivorio.dev128364.app179977;

final class RepeatingTaskTicker implements Runnable {
    final ProgressTimer timer;

    RepeatingTaskTicker(ProgressTimer timer) {
        this.timer = timer;
    }

    public final void run() {
        if(this.timer.task != null) {
            this.timer.task.run();
            this.timer.handler.postDelayed(this.timer.tickRunnable, this.timer.intervalMs);
        }

    }
}
