/*
 * Declares one cancel method that takes a boolean flag and returns a boolean.
 */
package com.mivorio.dev128364.app179977;

public interface Cancellable {
    boolean cancel(boolean mayInterrupt);
}
