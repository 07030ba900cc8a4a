package com.beltevio.alwayz.android

import android.os.Looper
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
    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    /** Lets one poll interval pass at a time until the service's next request reaches the server. */
    private fun nextPoll(): RecordedRequest? {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            server.takeRequest(200, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    @Test
    fun repliesShowTheButtonPollAgainOrStopTheService() {
        val port = ServerSocket(0).use { it.localPort }
        startApp()
        nativeModule<FloatingViewModule>().startFloatingViewService(1, 30, "http://localhost:$port/reward", "secret")
        val service = Robolectric.buildService(FloatingViewService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("floating_view_channel", notification.channelId)
        assertEquals(R.mipmap.ic_launcher_round, notification.smallIcon.resId)

        // Nothing listens yet: the refused connection is retried one interval later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(100) {
            if (ShadowLog.getLogsForTag("FloatingViewService").none { it.msg.startsWith("Request Failed") }) Thread.sleep(50)
        }
        server.start(port)
        listOf("""{"status":200,"data":false}""", "", "not json", """{"status":200,"data":true}""", """{"status":204,"data":false}""")
            .forEach { server.enqueue(if (it.isEmpty()) MockResponse().setResponseCode(500) else MockResponse().setBody(it)) }

        assertEquals("secret", nextPoll()?.getHeader("x-access-token"))
        nextPoll()
        assertEquals(emptyList<Any>(), overlays())
        nextPoll()
        nextPoll()
        nextPoll()
        assertEquals(1, overlays().size)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (overlays().isNotEmpty()) Thread.sleep(50)
        }
        assertEquals(emptyList<Any>(), overlays())
        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertNull(nextPoll())
    }

    @Test
    fun aNullIntentStopsTheService() {
        val service = Robolectric.buildService(FloatingViewService::class.java, null).create().get()
        service.onStartCommand(null, 0, 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
