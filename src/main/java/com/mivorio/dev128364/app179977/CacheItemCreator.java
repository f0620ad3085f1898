/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates CacheItem arrays of the
 * requested size.
 */
package com.mivorio.dev128364.app179977;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return new CacheItem(parcel);
    }

    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
