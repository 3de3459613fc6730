/*
 * Loads media metadata for browsing and playback from remote JSON feeds, working on the IO
 * dispatcher. load first fetches the config, then walks apis in order; for each request,
 * downloadStreams fetches the feed through MainRepository and turns it into MediaMetadataCompat
 * via ApiRequest.fromData. Each successful list is appended to streams, which iterator exposes,
 * and state records success or error. config must be assigned before any stream download,
 * including reloadNowPlaying, which reuses it.
 */
package com.elvoria.gruvr.v11.auto

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.elvoria.gruvr.v11.auto.api.ApiHelper
import com.elvoria.gruvr.v11.auto.api.RetrofitBuilder
import com.elvoria.gruvr.v11.auto.model.ApiRequest
import com.elvoria.gruvr.v11.auto.model.NowPlayingFeed
import com.elvoria.gruvr.v11.auto.model.OnDemandStreams
import com.elvoria.gruvr.v11.auto.model.StreamType
import com.elvoria.gruvr.v11.auto.model.config.InitialConfig
import com.elvoria.gruvr.v11.auto.repository.MainRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Source of [MediaMetadataCompat] objects created from the streams
 * downloaded for each request listed in [apis].
 */
class ApiSource(val context: Context) : AbstractMusicSource() {

    /**
     * Every config, feed and playlist download goes through this repository, built on the shared
     * RetrofitBuilder.apiService.
     */
    private val mainRepository = MainRepository(ApiHelper(RetrofitBuilder.apiService))

    /**
     * load walks this list in order, and only the last entry's success can move state to
     * initialized.
     */
    internal val apis = mutableListOf(ApiRequest.NowPlayingApi, ApiRequest.OnDemandApi)

    /**
     * Read by downloadStreams; if downloadConfig failed, reading it throws and the streams'
     * download fails too.
     */
    internal lateinit var config: InitialConfig

    /**
     * Because += on a read-only List builds a new list, an iterator taken earlier keeps walking
     * the old contents.
     */
    internal var streams: List<MediaMetadataCompat> = emptyList()

    init {
        // Stays initializing until load finishes its loop.
        state = STATE_INITIALIZING
    }

    override fun iterator(): Iterator<MediaMetadataCompat> = streams.iterator()

    private val glide: RequestManager = Glide.with(context)

    override suspend fun load() {
        withContext(Dispatchers.IO) {
            try {
                downloadConfig()
            } catch (e: Exception) {
                // A failed config download still lets the streams below be attempted.
            } finally {
                // Running the loop in finally means streams are tried whether or not the config
                // download succeeded.
                for (request in apis) {
                    val streamsResp = downloadStreams(request)
                    if (streamsResp != null) {
                        streams += streamsResp
                        // Once any request sets the error state, it stays set: if NowPlayingApi
                        // returns null and OnDemandApi then succeeds, state remains STATE_ERROR.
                        if (request == apis.last() && state != STATE_ERROR) {
                            state = STATE_INITIALIZED
                        }
                    } else {
                        state = STATE_ERROR
                    }
                }
            }
        }
    }

    /**
     * Returns only the first now-playing entry, or null on failure or an empty result, and changes
     * neither streams nor state.
     */
    suspend fun reloadNowPlaying(): MediaMetadataCompat? {
        return withContext(Dispatchers.IO) {
            val streamsResp = downloadStreams(ApiRequest.NowPlayingApi)
            if (!streamsResp.isNullOrEmpty()) streamsResp[0] else null
        }
    }

    private suspend fun downloadStreams(
        apiRequest: ApiRequest
    ): List<MediaMetadataCompat>? {
        return withContext(Dispatchers.IO) {
            try {
                val metadataList = mutableListOf<MediaMetadataCompat>()
                val json = downloadJson(apiRequest)
                when (apiRequest) {
                    ApiRequest.OnDemandApi -> {
                        (json as OnDemandStreams).streams.forEach { stream ->
                            apiRequest.fromData(config.configs.images.logos.gruvr, stream)
                                ?.let { builder ->
                                    buildIfValid(builder)?.let { metadata -> metadataList += metadata }
                                }
                            // At most 20 items of each stream are listed.
                            stream.items?.take(20)?.forEach { item ->
                                apiRequest.fromData(config.configs.images.logos.gruvr, stream, item)
                                    ?.let { builder ->
                                        buildIfValid(builder)?.let { metadata -> metadataList += metadata }
                                    }
                            }
                        }
                    }
                    ApiRequest.NowPlayingApi -> {
                        (json as NowPlayingFeed).now_playing.run {
                            // The feed's own URL is replaced by the configured Android default,
                            // and an .m3u playlist URL is first passed through
                            // mainRepository.getM3u, whose result is used instead.
                            stream_url = config.configs.gruvr.native.default_stream_url.android.let { url ->
                                if (url.endsWith(".m3u")) mainRepository.getM3u(url) else url
                            }
                            // Missing art falls back to the app icon, or to the main logo when
                            // there is no icon.
                            if (album_art.isNullOrEmpty()) {
                                album_art = config.configs.images.logos.gruvr_app_icon
                                    ?: config.configs.images.logos.gruvr
                            }
                            // An empty title becomes the configured station name.
                            if (title.isNullOrEmpty()) {
                                title = config.configs.custom_text.names.station
                            }
                        }
                        // Unlike on-demand entries, this item is built without buildIfValid, so it
                        // is kept even with an empty art or media URI.
                        apiRequest.fromData(
                            config.configs.images.logos.gruvr_app_icon ?: config.configs.images.logos.gruvr,
                            json.now_playing
                        )
                            ?.build()?.let { metadata -> metadataList += metadata }
                    }
                }
                metadataList
            } catch (e: Exception) {
                // A failed download (no connection, an error status, no config) yields null, which
                // load marks as an error.
                null
            }
        }
    }

    @Throws(IOException::class)
    private suspend fun downloadConfig() {
        config = mainRepository.getInitialConfig("wjkk")
    }

    @Throws(IOException::class)
    private suspend fun downloadJson(apiRequest: ApiRequest) =
        if (apiRequest.type == StreamType.NowPlayingFeed) {
            mainRepository.getStreamNowPlaying("wjkk")
        } else {
            mainRepository.getStreamOnDemand("wjkk")
        }

    private fun isValid(
        mediaMetadata: MediaMetadataCompat
    ): Boolean {
        // An item is kept only when both the album-art URI and the media URI are non-empty
        // strings; a missing key counts as empty.
        return !mediaMetadata.bundle.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).isNullOrEmpty() &&
            !mediaMetadata.bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).isNullOrEmpty()
    }

    private fun buildIfValid(
        builderMediaMetadata: MediaMetadataCompat.Builder
    ): MediaMetadataCompat? {
        // Builds first, then returns null instead of an entry that fails isValid, so the caller's
        // let skips it.
        return builderMediaMetadata.build().takeIf { isValid(it) }
    }
}
