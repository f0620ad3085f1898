package com.mivorio.dev128364.app179977;

public final class CacheItemBuilder {
    int index;
    boolean persistent;
    CacheItemState source;
    String url = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem item) {
        this.index = item.index;
        this.source = item.source;
        this.persistent = item.persistent;
        this.url = item.url;
    }

    public final CacheItem build() {
        CacheItem item = new CacheItem(this, (byte) 0);
        return item;
    }
}
