/*
 * Starts the app as the launcher does and checks MainActivity's wiring. It checks that the modules
 * of both packages exist and that FloatingViewModule's static accessors point at the live module
 * and activity. It also checks that a floatingClickedInfo extra, at launch or in a later intent,
 * reaches JavaScript once as a FloatingButtonClicked event.
 */
package com.beltevio.alwayz.android

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsFromTheLauncherWithBothNativeModules() {
        assertEquals(MainActivity::class.java.name, launchIntent().component?.className)
        val activity = startApp().get()

        assertTrue(activity.application is MainApplication)
        assertEquals(StepCounterModule.NAME, nativeModule<StepCounterModule>().name)
        // The static instance is the very module the host created.
        assertSame(nativeModule<FloatingViewModule>(), FloatingViewModule.getInstance())
        assertSame(activity, FloatingViewModule.getReactContext()?.currentActivity)
        // A plain launch emits no event.
        assertEquals(emptyList<String>(), emittedEvents())
    }

    @Test
    fun floatingClickedInfoIsEmittedAtLaunchAndOnNewIntent() {
        // At launch the React context is not ready yet: the click waits for it.
        val controller = startApp(launchIntent().putExtra("floatingClickedInfo", "at launch"))
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("floatingClickedInfo", "later"))
        // An intent without floatingClickedInfo emits nothing, so the list holds exactly the two
        // clicks.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("other", "no click"))

        assertEquals(
            listOf("Event FloatingButtonClicked: at launch", "Event FloatingButtonClicked: later"),
            emittedEvents()
        )
    }
}
