package com.mivorio.dev128364.app179977;

final class ThumbnailTask {
    final ThumbnailLoader loader;
    int position;
    ThumbnailRequest request;

    private ThumbnailTask(ThumbnailLoader loader) {
        this.loader = loader;
    }

    ThumbnailTask(ThumbnailLoader loader, byte unused) {
        this(loader);
    }
}
