/*
 * Parcelable creator that rebuilds a SlidingPanel.SavedState from a Parcel and allocates
 * SavedState arrays of a requested size.
 */
package com.mivorio.dev128364.app179977;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
    public final SlidingPanel.SavedState createFromParcel(Parcel in) {
        return new SlidingPanel.SavedState(in);
    }

    public final SlidingPanel.SavedState[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
