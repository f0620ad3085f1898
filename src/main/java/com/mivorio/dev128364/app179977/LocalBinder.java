/*
 * A Binder that holds one service object and returns it unchanged.
 */
package com.mivorio.dev128364.app179977;

import android.os.Binder;

public class LocalBinder<T> extends Binder {
	private final T service;

	public LocalBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
