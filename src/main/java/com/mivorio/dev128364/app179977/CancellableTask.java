/*
 * Subtype of Cancellable that adds no methods of its own.
 */
package com.mivorio.dev128364.app179977;

public interface CancellableTask extends Cancellable {
}
