/*
 * Holds lookup tables mapping PlaylistStatus and RepeatMode ordinals to the case numbers 1 to 3,
 * leaving every other constant at 0. Each assignment catches NoSuchFieldError, so a constant
 * missing at runtime leaves its slot at 0 and does not fail class initialization.
 */
package com.mivorio.dev128364.app179977;

final class SwitchMapHolder {
    static final int[] errorStateMap = new int[PlaylistStatus.values().length];
    static final int[] repeatModeMap;

    static {
        try {
            errorStateMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            errorStateMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            errorStateMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
