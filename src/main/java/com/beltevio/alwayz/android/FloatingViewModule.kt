/*
 * Exposes to JavaScript a draggable floating button drawn over other apps, plus calls to check and
 * request the overlay permission and to start or stop FloatingViewService. Showing inflates the
 * overlay once, adds it to the WindowManager at the last saved position, wires drag and tap
 * handling, and starts the service with the interval, timing, url and token values. A main-thread
 * Handler later fades the overlay out and removes it. savedX and savedY carry the position from
 * one hide to the next show, and a static instance lets other code reach the module.
 */
package com.beltevio.alwayz.android

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

@ReactModule(name = FloatingViewModule.NAME)
class FloatingViewModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Bound to the main looper, so delayed hides touch the view on the UI thread;
     * stopFloatingViewService clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var windowManager: WindowManager? = null
    private var floatingView: View? = null
    private var listenersCount = 0
    private var layoutParams: WindowManager.LayoutParams? = null

    private var isCheckingReward = false

    private var isFloatingViewVisible = false
    /**
     * Last overlay position, both starting at 0, captured in hideFloatingView so the next show
     * reopens at the same spot.
     */
    private var savedX = 0
    private var savedY = 0

    companion object {
        const val NAME = "FloatingViewModule"
        const val REQUEST_CODE = 1234

        @Volatile
        private var instance: FloatingViewModule? = null
        private lateinit var reactAppContext: ReactApplicationContext

        /**
         * Usable only after one module has been constructed, because reactAppContext is lateinit
         * and is set in the same init block that sets instance.
         */
        fun getInstance(): FloatingViewModule? {
            Log.d("FloatingViewService", "Attempting to get instance...")
            if (instance == null) {
                Log.d("FloatingViewService", "Instance is null, initializing new instance... $reactAppContext")
                instance = FloatingViewModule(reactAppContext)
            } else {
                Log.d("FloatingViewService", "Instance already exists: $instance")
            }
            return instance
        }

        /**
         * Checks the lateinit flag so callers get null rather than an exception before any module
         * exists.
         */
        fun getReactContext(): ReactApplicationContext? {
            return if (::reactAppContext.isInitialized) {
                reactAppContext
            } else {
                null
            }
        }

        // Logs the call and reports the intent to SafeDK before starting the activity
        @JvmStatic
        fun safedk_Activity_startActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent is dropped and nothing is started.
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun safedk_ReactApplicationContext_startActivity(context: ReactApplicationContext, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/facebook/react/bridge/ReactApplicationContext;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
            context.startActivity(intent)
        }
    }

    init {
        // Fetched once and reused for every add, update and remove of the overlay window.
        windowManager = reactContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        instance = this
        reactAppContext = reactContext
    }

    @ReactMethod
    fun showFloatingViewWithTimeout(intervalInSeconds: Int, hidingSeconds: Int, url: String, token: String) {
        showFloatingView(intervalInSeconds, hidingSeconds, url, token)
        handler.postDelayed({
            hideFloatingView()
        }, hidingSeconds * 1000L)
    }

    private fun showFloatingView(intervalInSeconds: Int, hidingSeconds: Int, url: String, token: String) {
        Log.d("FloatingViewService", "showFloatingView at X($savedX) and Y($savedY) called with intervalInSeconds: $intervalInSeconds, url: $url")

        // Skipped while any overlay exists, including during a fade-out, because floatingView is
        // cleared only when the fade ends; the service is therefore started only for a newly
        // created view.
        if (floatingView == null) {
            val layoutInflater = LayoutInflater.from(reactContext)
            floatingView = layoutInflater.inflate(R.layout.floating_view, null)

            // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission and API 26 or later,
            // and FLAG_NOT_FOCUSABLE leaves key input with the windows underneath.
            layoutParams = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                x = savedX
            }

            layoutParams?.y = savedY

            windowManager?.addView(floatingView, layoutParams)
            isFloatingViewVisible = true

            floatingView?.setOnTouchListener(object : View.OnTouchListener {
                private var initialX = 0
                private var initialY = 0
                private var initialTouchX = 0f
                private var initialTouchY = 0f
                private val CLICK_THRESHOLD = 10

                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        // Records the window origin and the finger position at press, so later
                        // moves are measured from here.
                        MotionEvent.ACTION_DOWN -> {
                            initialX = layoutParams!!.x
                            initialY = layoutParams!!.y
                            initialTouchX = event.rawX
                            initialTouchY = event.rawY
                            return true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val deltaX = (event.rawX - initialTouchX).toInt()
                            val deltaY = (event.rawY - initialTouchY).toInt()

                            // Moves the window only once either axis passes 10 px; for example, a
                            // 15 px drag right sets x to initialX + 15. Smaller moves fall through
                            // and return false.
                            if (Math.abs(deltaX) > CLICK_THRESHOLD || Math.abs(deltaY) > CLICK_THRESHOLD) {
                                layoutParams!!.x = initialX + deltaX
                                layoutParams!!.y = initialY + deltaY

                                windowManager?.updateViewLayout(floatingView, layoutParams)
                                return true
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            val deltaX = (event.rawX - initialTouchX).toInt()
                            val deltaY = (event.rawY - initialTouchY).toInt()

                            // A release under 10 px on both axes counts as a tap; a drag of
                            // exactly 10 px neither moved the window nor counts as a tap.
                            if (Math.abs(deltaX) < CLICK_THRESHOLD && Math.abs(deltaY) < CLICK_THRESHOLD) {
                                view.performClick()
                            }

                            return true
                        }
                    }
                    return false
                }
            })

            floatingView?.findViewById<View>(R.id.floatingButton)?.setOnClickListener {
                // NEW_TASK is required because the activity is started from an application context
                // rather than an activity.
                val intent = Intent(reactContext, MainActivity::class.java).apply {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("floatingClickedInfo", "https://app.example/app?shareType=FloatingButton&screen=AlfarmMain")
                }

                safedk_ReactApplicationContext_startActivity(reactContext, intent)
            }

            startFloatingViewService(intervalInSeconds, hidingSeconds, url, token)
        }
    }

    private fun hideFloatingView() {
        if (floatingView != null) {
            // Read before the fade so a dragged button reappears where it was left.
            savedX = layoutParams?.x ?: 0
            savedY = layoutParams?.y ?: 0

            floatingView?.animate()
                ?.alpha(0f)
                ?.setDuration(200)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Removal and nulling wait for the 200 ms fade to end, after which the
                        // next show inflates a fresh view; a stop during the fade has already removed it.
                        floatingView?.let { windowManager?.removeView(it) }

                        floatingView = null
                        isFloatingViewVisible = false
                    }
                })
                ?.start()
        }
    }

    @ReactMethod
    fun checkFloatingButtonState(promise: Promise) {
        // Resolves with the flag that is set true when the overlay is added and set false when it
        // fades out or stopFloatingViewService removes it.
        promise.resolve(isFloatingViewVisible)
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun checkOverlayPermission(promise: Promise) {
        try {
            // Resolves with the system draw-over-apps check; any exception rejects with
            // ERROR_CHECKING_PERMISSION.
            promise.resolve(Settings.canDrawOverlays(reactContext))
        } catch (e: Exception) {
            promise.reject("ERROR_CHECKING_PERMISSION", e)
        }
    }

    @ReactMethod
    fun requestOverlayPermission(promise: Promise) {
        try {
            if (!Settings.canDrawOverlays(reactContext)) {
                // Opens the system overlay settings for this package and hands the promise to
                // MainActivity through setPermissionPromise instead of resolving it here.
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + reactContext.getPackageName()))
                MainActivity.setPermissionPromise(promise)
                // With no current activity, nothing opens and this method leaves the promise
                // unsettled.
                currentActivity?.let {
                    safedk_Activity_startActivityForResult(it, intent, REQUEST_CODE)
                }
            } else {
                // If permission is already granted, this resolves true without opening settings.
                promise.resolve(true)
            }
        } catch (e: Exception) {
            promise.reject("ERROR_OVERLAY_PERMISSION", e)
        }
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // These are the calls the React Native event emitter makes, and here they only adjust
        // listenersCount by the given amounts.
        listenersCount += 1
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        listenersCount -= count
    }

    @ReactMethod
    fun startFloatingViewService(intervalInSeconds: Int, hidingSeconds: Int, url: String, token: String) {
        try {
            val serviceIntent = Intent(reactContext, FloatingViewService::class.java).apply {
                putExtra("intervalInSeconds", intervalInSeconds)
                putExtra("hidingSeconds", hidingSeconds)
                putExtra("url", url)
                putExtra("token", token)
            }
            // From API 26, a background start must go through startForegroundService, and the
            // started service is then expected to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                reactContext.startForegroundService(serviceIntent)
            } else {
                reactContext.startService(serviceIntent)
            }
        } catch (e: Exception) {
            // Start failures are only logged, so JavaScript receives no error.
            Log.e("FloatingViewService", "Error in startFloatingViewService: " + e.message, e)
        }
    }

    @ReactMethod
    fun stopFloatingViewService() {
        // Unlike hideFloatingView, this removes the overlay at once without a fade. It clears
        // every pending callback on handler, including scheduled hides, and leaves savedX and
        // savedY unchanged.
        if (floatingView != null) {
            windowManager?.removeView(floatingView)
            floatingView = null
            isFloatingViewVisible = false
            handler.removeCallbacksAndMessages(null)
            isCheckingReward = false
        }
        // The service is stopped whether or not an overlay was showing.
        val serviceIntent = Intent(reactContext, FloatingViewService::class.java)
        reactContext.stopService(serviceIntent)
    }
}
