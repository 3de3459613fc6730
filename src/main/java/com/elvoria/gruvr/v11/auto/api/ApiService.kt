/*
 * Declares the station's endpoints for Retrofit: three feeds under the station's path, parsed into
 * model classes, plus one raw fetch for playlists.
 */
package com.elvoria.gruvr.v11.auto.api

import com.elvoria.gruvr.v11.auto.model.NowPlayingFeed
import com.elvoria.gruvr.v11.auto.model.OnDemandStreams
import com.elvoria.gruvr.v11.auto.model.config.InitialConfig
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

/** The station's API. */
interface ApiService {
    @GET("{station}/config") suspend fun getInitialConfig(@Path("station") station: String): InitialConfig
    @GET("{station}/now_playing") suspend fun getStreamNowPlaying(@Path("station") station: String): NowPlayingFeed
    @GET("{station}/on_demand") suspend fun getStreamOnDemand(@Path("station") station: String): OnDemandStreams
    @GET suspend fun getM3u(@Url url: String): ResponseBody
}
