/*
 * Cubic ease-out from 0 to change: 0 at time 0, 0.875 × change at half the duration, and exactly
 * change at the full duration.
 */
package com.mivorio.dev128364.app179977;

public final class EasingUtils {
    public static float easeOutCubic(float time, float change, float duration) {
        float progress = time / duration - 1.0F;
        float eased = progress * progress * progress + 1.0F;
        return eased * change + 0.0F;
    }
}
