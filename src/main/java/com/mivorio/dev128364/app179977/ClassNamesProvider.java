/*
 * Declares one method that returns an array of class-name strings for a given Context.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;

public interface ClassNamesProvider {
    String[] getClassNamesArray(Context context);
}
