/*
 * Three placement values; EmptySlideBanner.show receives one and ignores it.
 */
package com.mivorio.dev128364.app179977;

public enum AdPosition
{
  NONE,
  DOWN,
  UP;
}
