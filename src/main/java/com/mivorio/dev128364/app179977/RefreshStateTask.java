/*
 * Runnable that calls resetState and then refreshState on the holder's target, in that order.
 */
package com.mivorio.dev128364.app179977;

final class RefreshStateTask implements Runnable
{
    final StateRefresher holder;
    RefreshStateTask(StateRefresher holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        holder.target.resetState();
        holder.target.refreshState();
    }
}
