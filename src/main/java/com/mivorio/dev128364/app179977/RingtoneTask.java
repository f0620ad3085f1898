package com.mivorio.dev128364.app179977;

public interface RingtoneTask {
    boolean cancel(boolean mayInterrupt);
}
