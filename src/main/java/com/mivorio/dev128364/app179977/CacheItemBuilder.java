/*
 * Collects a CacheItem's fields and passes itself to the CacheItem constructor in build. The
 * fields start empty, with fileName "", or are copied from an existing item.
 */
package com.mivorio.dev128364.app179977;

public final class CacheItemBuilder {
    int position;
    boolean downloaded;
    CacheItemState state;
    String fileName = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem item) {
        this.position = item.position;
        this.state = item.state;
        this.downloaded = item.downloaded;
        this.fileName = item.fileName;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
