/*
 * Converts a color string to an int. The short hex forms #RGB and #ARGB are first widened to the
 * long forms that Color.parseColor accepts, and every other string goes to it unchanged.
 */
package com.mivorio.dev128364.app179977;

import android.graphics.Color;

public final class ColorUtils {
    public static int parseColor(String color) {
        if(color != null && color.charAt(0) == '#') {
            int length = color.length();
            if(length == 4 || length == 5) {
                // expand short forms such as #RGB or #ARGB by doubling each digit
                String expanded = "#";
                for(int i = 1; i < color.length(); i++) {
                    char digit = color.charAt(i);
                    // For example, "#F0A" becomes "#FF00AA" and "#8F0A" becomes "#88FF00AA".
                    expanded = expanded + digit + digit;
                }

                return Color.parseColor(expanded);
            }

            return Color.parseColor(color);
        } else {
            return Color.parseColor(color);
        }
    }
}
