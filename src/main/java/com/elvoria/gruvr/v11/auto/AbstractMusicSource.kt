package com.elvoria.gruvr.v11.auto

import android.support.v4.media.MediaMetadataCompat

/** A source of [MediaMetadataCompat] items that [load] fills, with its loading [state]. */
abstract class AbstractMusicSource : Iterable<MediaMetadataCompat> {
    var state = STATE_CREATED

    abstract suspend fun load()
}

/**
 * Values of [state]; a new source starts at STATE_CREATED.
 */
const val STATE_CREATED = 1
const val STATE_INITIALIZING = 2
const val STATE_INITIALIZED = 3
const val STATE_ERROR = 4
