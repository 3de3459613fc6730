package com.elvoria.gruvr.v11.auto

import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

@RunWith(RobolectricTestRunner::class)
class ApiSourceTest {
    private var server: HttpServer? = null

    /** Serves stubs/, the stand-in of the station's API, where RetrofitBuilder looks for it. */
    private fun serveStubs() {
        server = HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(File("stubs" + exchange.requestURI.path).readBytes()) }
            }
            start()
        }
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    @Test
    fun loadsTheStation() = runBlocking {
        serveStubs()
        val source = ApiSource(getApplication())
        source.load()
        assertEquals(STATE_INITIALIZED, source.state)
        val nowPlaying = source.reloadNowPlaying()!!.bundle
        assertEquals("http://localhost:8080/wjkk/live.mp3", nowPlaying.getString(METADATA_KEY_MEDIA_URI))
        assertEquals("http://localhost:8080/wjkk/icon.png", nowPlaying.getString(METADATA_KEY_ALBUM_ART_URI))
    }
}
