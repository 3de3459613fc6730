/*
 * Runs Robolectric tests against a local HttpServer on port 8080, the RetrofitBuilder base URL,
 * which answers each path with the file of the same path under stubs/. One test checks a direct
 * load. One drives MusicService through a MediaBrowserCompat client. One checks failure both with
 * no server and with a config endpoint that never answers. Each test starts the server itself, and
 * the After hook stops it, freeing the port.
 */
package com.elvoria.gruvr.v11.auto

import android.content.ComponentName
import android.content.Intent
import android.os.Looper.getMainLooper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI
import androidx.media.MediaBrowserServiceCompat.SERVICE_INTERFACE
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.setupService
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiSourceTest {
    private var server: HttpServer? = null

    /** Serves stubs/, the station's API stand-in. */
    private fun serveStubs() {
        server = HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            // A length of 0 sends a chunked body of any size; for example, /wjkk/config reads
            // stubs/wjkk/config relative to the working directory.
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(File("stubs" + exchange.requestURI.path).readBytes()) }
            }
            start()
        }
    }

    @After
    fun stopServer() {
        // The server is null when a test never served; stop(0) frees the port at once for the next
        // test.
        server?.stop(0)
    }

    @Test
    fun loadsTheStation() = runBlocking {
        serveStubs()
        val source = ApiSource(getApplication()).apply { load() }
        assertEquals(STATE_INITIALIZED, source.state)
        val nowPlaying = source.reloadNowPlaying()!!.bundle
        assertEquals("http://localhost:8080/wjkk/live.mp3", nowPlaying.getString(METADATA_KEY_MEDIA_URI))
        assertEquals("http://localhost:8080/wjkk/icon.png", nowPlaying.getString(METADATA_KEY_ALBUM_ART_URI))
    }

    @Test
    fun androidAutoBrowsesTheStation() {
        serveStubs()
        val app = getApplication()
        val component = ComponentName(app, MusicService::class.java)
        // setupService creates the service, which starts its load, and the shadow hands its binder
        // to the bind that connect() makes.
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, setupService(MusicService::class.java).onBind(Intent(SERVICE_INTERFACE))
        )
        var titles: List<String>? = null
        lateinit var browser: MediaBrowserCompat
        browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() = browser.subscribe(browser.root, object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(parentId: String, children: List<MediaItem>) {
                    titles = children.map { it.description.title.toString() }
                }
            })
        }, null)
        browser.connect()
        // Waits up to 100 × 100 ms, idling the main looper so that the browser callbacks posted
        // there run.
        repeat(100) { if (titles == null) { Thread.sleep(100); shadowOf(getMainLooper()).idle() } }
        assertEquals(listOf("WJKK", "Mornings", "Monday", "Best of"), titles)
    }

    @Test
    fun failsWithoutTheServer() = runBlocking {
        val source = ApiSource(getApplication()).apply { load() }
        assertEquals(STATE_ERROR, source.state)
        assertEquals(null, source.reloadNowPlaying())
        serveStubs()
        // HttpServer routes by the longest matching path, so only the config request reaches this
        // handler, which closes without answering; load must still end in STATE_ERROR.
        server!!.createContext("/wjkk/config") { it.close() }
        assertEquals(STATE_ERROR, ApiSource(getApplication()).apply { load() }.state)
    }
}
