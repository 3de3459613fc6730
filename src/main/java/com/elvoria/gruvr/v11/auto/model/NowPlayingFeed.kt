/*
 * Gson shape of the now-playing reply, in which every inner field is nullable.
 */
package com.elvoria.gruvr.v11.auto.model

class NowPlayingFeed(val now_playing: NowPlaying) {
    class NowPlaying(var title: String?, var album_art: String?, var stream_url: String?)
}
