package com.mivorio.dev128364.app179977;

/**
 * A queued icon job: the row position and the request that receives the drawable.
 */
final class ThumbnailTask {
    final ThumbnailLoader loader;
    int position;
    ThumbnailRequest request;

    ThumbnailTask(ThumbnailLoader loader) {
        this.loader = loader;
    }

}
