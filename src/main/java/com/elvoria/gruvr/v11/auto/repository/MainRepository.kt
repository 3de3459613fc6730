package com.elvoria.gruvr.v11.auto.repository

import com.elvoria.gruvr.v11.auto.api.ApiHelper

/**
 * getM3u skips blank lines and "#" lines, and throws NoSuchElementException when no other line is
 * left.
 */
class MainRepository(private val apiHelper: ApiHelper) {
    suspend fun getInitialConfig(station: String) = apiHelper.getInitialConfig(station)
    suspend fun getStreamNowPlaying(station: String) = apiHelper.getStreamNowPlaying(station)
    suspend fun getStreamOnDemand(station: String) = apiHelper.getStreamOnDemand(station)

    /** The first stream URL of the `.m3u` playlist at [url]. */
    suspend fun getM3u(url: String) = apiHelper.getM3u(url).string().lines()
        .map { it.trim() }.first { it.isNotEmpty() && !it.startsWith("#") }
}
