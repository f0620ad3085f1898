/*
 * An empty marker interface with no methods.
 */
package com.mivorio.dev128364.app179977;

interface BannerListener {
}
