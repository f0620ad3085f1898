package com.mivorio.dev128364.app179977;

// The owner of a PlaylistRanker.
final class ShareChooserModel {
}
