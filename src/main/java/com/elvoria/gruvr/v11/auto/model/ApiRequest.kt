/*
 * Builds MediaMetadataCompat.Builder objects from feed data. Each overload yields a builder only
 * when it is called on the object of its own feed, and null otherwise. Missing art falls back to
 * the station logo.
 */
package com.elvoria.gruvr.v11.auto.model

import android.support.v4.media.MediaMetadataCompat

/** A feed of the station's API; [fromData] gives null for data of another feed. */
sealed class ApiRequest(val type: StreamType) {
    object NowPlayingApi : ApiRequest(StreamType.NowPlayingFeed)
    object OnDemandApi : ApiRequest(StreamType.OnDemandStreams)

    fun fromData(logo: String, stream: OnDemandStreams.Stream) =
        if (this == OnDemandApi) metadata(stream.id, stream.title, stream.image ?: logo, stream.url) else null

    /**
     * Art falls back from the item image to its stream's image, then to the logo.
     */
    fun fromData(logo: String, stream: OnDemandStreams.Stream, item: OnDemandStreams.Item) =
        if (this == OnDemandApi) metadata(item.id, item.title, item.image ?: stream.image ?: logo, item.url) else null

    fun fromData(logo: String, nowPlaying: NowPlayingFeed.NowPlaying) = if (this == NowPlayingApi) nowPlaying.run {
        // The stream URL serves as both the media id and the media URI.
        metadata(stream_url, title, album_art ?: logo, stream_url)
    } else null

    /**
     * Returns the Builder unbuilt, so callers call build() themselves.
     */
    private fun metadata(id: String?, title: String?, art: String, uri: String?) = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, art)
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
}
