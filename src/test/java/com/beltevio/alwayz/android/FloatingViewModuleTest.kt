/*
 * Drives FloatingViewModule as JavaScript does and checks the overlay window it adds, the service
 * it starts, how touches drag or tap the button, and how overlay permission is asked for. The main
 * looper is paused, so time moves only through idle() and the tasks run by hand, and fade-out
 * timings are simulated milliseconds. Every test starts the app first, because the module exists
 * only in the React context that startApp builds.
 */
package com.beltevio.alwayz.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FloatingViewModuleTest {
    /**
     * Dispatches one touch straight to the overlay view at view-local x and y.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    /**
     * Moves the main looper's clock forward and runs every task and animation frame due in that
     * time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The overlay window's position as x then y, taken from its layout params.
     */
    private val View.position get() = (layoutParams as WindowManager.LayoutParams).let { listOf(it.x, it.y) }

    @Test
    fun showAddsTheOverlayStartsTheServiceAndFadesOutKeepingItsPosition() {
        startApp()
        val module = nativeModule<FloatingViewModule>()
        // Intervals are in seconds: with hidingSeconds 2, the overlay is still up at 1900 ms and
        // gone by 2300 ms.
        module.showFloatingViewWithTimeout(3, 2, "http://localhost/reward", "token")
        val view = overlays().single()
        // The same four arguments reach FloatingViewService as intent extras under these keys.
        val service = shadowOf(app).nextStartedService
        assertEquals(FloatingViewService::class.java.name, service.component?.className)
        assertEquals(
            listOf(3, 2, "http://localhost/reward", "token"),
            listOf(service.getIntExtra("intervalInSeconds", 0), service.getIntExtra("hidingSeconds", 0), service.getStringExtra("url"), service.getStringExtra("token"))
        )
        // A move from (0,0) to (40,25) passes the ten-pixel limit, so the window follows it to x
        // 40, y 25.
        touch(view, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(view, MotionEvent.ACTION_MOVE, 40f, 25f)

        idle(1900)
        assertEquals(listOf(view), overlays())
        idle(400)
        assertEquals(emptyList<View>(), overlays())

        // A new show reuses the dragged position rather than the origin.
        module.showFloatingViewWithTimeout(3, 2, "http://localhost/reward", "token")
        assertEquals(listOf(40, 25), overlays().single().position)
    }

    @Test
    fun aMovePastTenPixelsDragsAndAReleaseWithinTenTapsTheButton() {
        val controller = startApp()
        nativeModule<FloatingViewModule>().showFloatingViewWithTimeout(3, 5, "http://localhost/reward", "token")
        val view = overlays().single()
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        // 10 px is not yet a drag: the window stays at (0,0); at 15 px the drag starts and moves
        // the window by the full 15.
        touch(view, MotionEvent.ACTION_MOVE, 110f, 100f)
        assertEquals(listOf(0, 0), view.position)
        touch(view, MotionEvent.ACTION_MOVE, 115f, 100f)
        assertEquals(listOf(15, 0), view.position)
        // A release that ends a drag is not a tap, so no activity starts.
        touch(view, MotionEvent.ACTION_UP, 115f, 100f)
        assertNull(shadowOf(app).nextStartedActivity)

        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        // Each axis moves 9 px and this still counts as a tap, though the straight-line distance
        // is about 12.7, so the ten-pixel limit is not measured along that line.
        touch(view, MotionEvent.ACTION_UP, 109f, 91f)
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // The tap starts MainActivity in a new task.
        assertTrue(tap.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Delivered to the running activity, the tap intent becomes a FloatingButtonClicked event
        // that carries its floatingClickedInfo extra.
        controller.newIntent(tap)
        assertEquals(listOf("Event FloatingButtonClicked: " + tap.getStringExtra("floatingClickedInfo")), emittedEvents())
    }

    @Test
    fun overlayPermissionIsRequestedFromTheActivityAndResolvedOnceByItsResult() {
        // Overlay drawing is denied, so the check resolves false and the request opens the system
        // settings screen from the activity.
        ShadowSettings.setCanDrawOverlays(false)
        val activity = startApp().get()
        val module = nativeModule<FloatingViewModule>()
        val check = RecordingPromise().also(module::checkOverlayPermission)
        val request = RecordingPromise().also(module::requestOverlayPermission)

        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        assertEquals("package:" + app.packageName, settings.intent.dataString)
        assertEquals(1234, settings.requestCode)
        // The request stays pending until the activity receives its result.
        assertEquals(emptyList<Any?>(), request.values)

        // Permission is granted before the result arrives: the promise resolves true even though
        // the result code is CANCELED, so the current permission decides it. The second result
        // finds no pending promise and adds nothing.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // With permission already granted, a new request resolves at once and opens no settings
        // screen, as the last assertion checks.
        val granted = RecordingPromise().also(module::requestOverlayPermission)

        assertEquals(listOf(false), check.values)
        assertEquals(listOf(true), request.values)
        assertEquals(listOf(true), granted.values)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun stateIsOnWhileShownAndStopRemovesTheOverlayAndStopsTheService() {
        startApp()
        val module = nativeModule<FloatingViewModule>()
        val states = RecordingPromise()
        // With hidingSeconds 1 the state is true at once and false 1300 ms later without any stop,
        // and it stays false after the stop.
        module.showFloatingViewWithTimeout(3, 1, "http://localhost/reward", "token")
        module.checkFloatingButtonState(states)
        idle(1300)
        module.checkFloatingButtonState(states)
        module.stopFloatingViewService()
        module.checkFloatingButtonState(states)
        assertEquals(listOf(true, false, false), states.values)

        assertEquals(FloatingViewService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // A stop cancels the pending hide: an overlay shown again after a stop at 600 ms is still
        // up 700 ms later, at 1300 ms after the first show, when the first timer would already
        // have removed it.
        module.showFloatingViewWithTimeout(3, 1, "http://localhost/reward", "token")
        idle(600)
        module.stopFloatingViewService()
        assertEquals(emptyList<View>(), overlays())
        module.showFloatingViewWithTimeout(3, 1, "http://localhost/reward", "token")
        idle(700)
        assertEquals(1, overlays().size)

        // A stop during the fade-out: the fade's end finds the overlay already gone.
        val fading = overlays().single()
        // Steps one task at a time until alpha first drops below 1, so the stop lands inside the
        // fade.
        while (fading.alpha == 1f) shadowOf(Looper.getMainLooper()).runOneTask()
        module.stopFloatingViewService()
        // The 300 ms let the fade run out; a failure in a looper task would fail the test here.
        idle(300)
        assertEquals(emptyList<View>(), overlays())
    }
}
