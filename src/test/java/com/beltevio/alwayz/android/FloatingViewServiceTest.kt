/*
 * Starts FloatingViewService through the module and answers its polls from a local HTTP server,
 * checking how each reply changes the overlay and the service's life. The service's requests
 * complete on other threads and its reactions are posted to the paused main looper. The helpers
 * therefore watch the looper's schedule and move time forward by hand, one one-second interval at
 * a time.
 */
package com.beltevio.alwayz.android

import android.os.Looper
import android.os.SystemClock
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FloatingViewServiceTest {
    /**
     * One server per test; stopServer shuts it down even when an assertion fails.
     */
    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    /** The service reacts on OkHttp's threads: waits up to ten seconds for that. */
    private fun waitUntil(done: () -> Boolean) = repeat(200) { if (!done()) Thread.sleep(50) }

    /**
     * Waits until the service has queued its reaction to the last reply (a show or a stop now, a
     * poll one interval on), then lets one interval pass at a time until its next request arrives.
     */
    private fun nextPoll(): RecordedRequest? {
        val looper = shadowOf(Looper.getMainLooper())
        // Up to five intervals are tried per call; null means no request came at all.
        repeat(5) {
            // A task due within the next second is the queued reaction; one second of idling then
            // runs it, since the interval here is 1 s.
            waitUntil { looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() in 0..1000 }
            looper.idleFor(Duration.ofSeconds(1))
            server.takeRequest(10, TimeUnit.SECONDS)?.let { return it }
        }
        return null
    }

    @Test
    fun repliesShowTheButtonPollAgainOrStopTheService() {
        // Takes a free port and releases it, so the first polls are refused until the server
        // starts on it.
        val port = ServerSocket(0).use { it.localPort }
        startApp()
        // Interval 1 s; hidingSeconds 30 keeps the overlay up through the polls that follow.
        nativeModule<FloatingViewModule>().startFloatingViewService(1, 30, "http://localhost:$port/reward", "secret")
        // The service is built from the intent the module started, so it reads the same extras.
        val service = Robolectric.buildService(FloatingViewService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("floating_view_channel", notification.channelId)
        assertEquals(R.mipmap.ic_launcher_round, notification.smallIcon.resId)

        // Nothing listens yet: the refused connection is retried one interval later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { ShadowLog.getLogsForTag("FloatingViewService").any { it.msg.startsWith("Request Failed") } }
        server.start(port)
        // Reply order: data false, a 500, an unparsable body, data true, data false, then status
        // 204; the empty entry stands for the 500.
        listOf("""{"status":200,"data":false}""", "", "not json", """{"status":200,"data":true}""", """{"status":200,"data":false}""", """{"status":204,"data":false}""")
            .forEach { server.enqueue(if (it.isEmpty()) MockResponse().setResponseCode(500) else MockResponse().setBody(it)) }

        // The token travels in the x-access-token header.
        assertEquals("secret", nextPoll()?.getHeader("x-access-token"))
        nextPoll()
        // Neither the false reply nor the 500 has shown the overlay.
        assertEquals(emptyList<Any>(), overlays())
        nextPoll()
        nextPoll()
        nextPoll()
        // Polling goes on after the true reply shows the overlay, and the false reply that follows
        // leaves it up.
        assertEquals(1, overlays().size)
        nextPoll()
        // The 204 reply stops the service; its reaction is posted from another thread, so the
        // looper is idled until the overlay is gone.
        waitUntil { shadowOf(Looper.getMainLooper()).idle(); overlays().isEmpty() }
        assertEquals(emptyList<Any>(), overlays())
        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        // Five more intervals bring no request: polling ended with the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
    }

    @Test
    fun aNullIntentStopsTheService() {
        val service = Robolectric.buildService(FloatingViewService::class.java, null).create().get()
        service.onStartCommand(null, 0, 1)
        // A null intent makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
