/*
 * Test helpers: start the app as the launcher does, reach its native modules as JavaScript does,
 * and read what it hands to JavaScript.
 */
package com.beltevio.alwayz.android

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerImpl
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The application Robolectric created for the running test, read on each use so that every helper
 * sees that test's instance.
 */
val app get() = RuntimeEnvironment.getApplication()

/**
 * The launcher's intent for this package; the !! fails the test at once if no activity is declared
 * as the launcher.
 */
fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

/**
 * The tests call nativeModule() right after this returns, so they rely on the React context,
 * posted during onCreate, being built by the time setup() finishes.
 */
fun startApp(intent: Intent = launchIntent()): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/**
 * Finds the module in the current React context by its class; called before startApp, the context
 * is null and the call throws.
 */
inline fun <reified T : NativeModule> nativeModule(): T =
    (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext.getNativeModule(T::class.java)

/**
 * What was handed to JavaScript, read back in order from log lines tagged ReactNativeJS, as text
 * such as "Event StepCountChanged: …".
 */
fun emittedEvents(): List<String> = ShadowLog.getLogsForTag("ReactNativeJS").map { it.msg }

/**
 * Keeps only TYPE_APPLICATION_OVERLAY windows, so the activity's own window is never counted.
 */
fun overlays(): List<View> =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java) as WindowManagerImpl).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

/**
 * Records each outcome in order: the resolved value, or only the code of a rejection, so one list
 * shows both kinds.
 */
class RecordingPromise : Promise {
    val values = mutableListOf<Any?>()

    override fun resolve(value: Any?) {
        values += value
    }

    override fun reject(code: String, throwable: Throwable) {
        values += code
    }
}
