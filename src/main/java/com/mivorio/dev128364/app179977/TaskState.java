package com.mivorio.dev128364.app179977;

/** State of a playlist load/save or expand task. */
public enum TaskState {
	PENDING, RUNNING, DONE, ERROR, CANCELLED
}
