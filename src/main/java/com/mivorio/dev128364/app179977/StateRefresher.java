package com.mivorio.dev128364.app179977;

// Holds the view whose state RefreshStateTask resets and refreshes.
final class StateRefresher {
    /**
     * This is assigned after construction; nothing here checks it for null.
     */
    Target target;

    interface Target {
        void resetState();

        void refreshState();
    }
}
