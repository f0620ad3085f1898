package com.mivorio.dev128364.app179977;

// The owner of a ShareHistoryRanker.
final class ShareChooserModel {
}
