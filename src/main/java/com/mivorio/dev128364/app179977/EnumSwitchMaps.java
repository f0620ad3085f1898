/*
 * Builds int lookup tables indexed by the ordinals of PlaylistStatus, PlayerState and RepeatMode.
 * Each listed constant maps to a small case number starting at 1, so a switch can branch on a
 * plain int.
 */
package com.mivorio.dev128364.app179977;

// Ordinal lookup tables for switches over these enums
final class EnumSwitchMaps
{
    /**
     * Sized by the enum's value count, so every ordinal is a valid index. Constants not assigned
     * below keep the default 0.
     */
    static final int[] errorStateMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    /**
     * Each store sits in its own try block. A NoSuchFieldError for one missing constant leaves
     * only that slot at 0, and the rest of the table still fills in.
     */
    static
    {
        try
        {
            errorStateMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            errorStateMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            errorStateMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        // The case number belongs to the constant, not its position. For example, Paused always
        // gets 4, so reordering PlayerState only moves which slot holds the 4.
        playerStateMap = new int[PlayerState.values().length];
        try
        {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        repeatModeMap = new int[RepeatMode.values().length];
        try
        {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
