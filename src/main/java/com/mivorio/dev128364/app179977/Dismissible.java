/*
 * Declares a check for whether dismissal is allowed, and the dismiss action.
 */
package com.mivorio.dev128364.app179977;

public interface Dismissible {
    boolean canDismiss();

    void dismiss();
}
