/*
 * Exposes the loaded station to media browsers. onCreate starts one background load, and every
 * onLoadChildren waits for that job before replying, so requests that arrive early are held
 * instead of being answered empty.
 */
package com.elvoria.gruvr.v11.auto

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The media browser service that Android Auto binds: it browses the items that [ApiSource] loads. */
class MusicService : MediaBrowserServiceCompat() {
    private val scope = CoroutineScope(Dispatchers.Default)
    private lateinit var source: ApiSource
    private lateinit var loading: Job

    override fun onCreate() {
        super.onCreate()
        sessionToken = MediaSessionCompat(this, "MusicService").sessionToken
        source = ApiSource(this)
        loading = scope.launch { source.load() }
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("/", null)

    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>) {
        // Detaching lets the reply come later from the coroutine, after this method has returned.
        result.detach()
        scope.launch {
            loading.join()
            // Null signals failure once loading has ended in STATE_ERROR; otherwise each item
            // becomes a playable MediaItem, and any parentId gets the same flat list.
            result.sendResult(
                if (source.state == STATE_ERROR) null
                else source.map { MediaItem(it.description, MediaItem.FLAG_PLAYABLE) }
            )
        }
    }
}
