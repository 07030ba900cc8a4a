/*
 * Runs a foreground service that polls an HTTP endpoint on a fixed interval, sending a token in
 * the x-access-token header, and reacts to the JSON reply through FloatingViewModule.
 * onStartCommand reads the interval, hiding time, url and token from the intent into fields, posts
 * the required notification, then schedules one shared Runnable on a main-thread Handler. Each run
 * enqueues a request, and the OkHttp callback either schedules the next run through
 * rescheduleRunnable or stops the loop. A reply with status 200 and data true shows the floating
 * view. A reply with status 204 asks the module to stop the service. onDestroy clears anything
 * still pending.
 */
package com.beltevio.alwayz.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class FloatingViewService : Service() {

    /**
     * One client serves every poll; a connection not made within 30 seconds fails the call, which
     * lands in onFailure and is retried after the interval.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * The runnable runs here only to build and enqueue the request; OkHttp calls back on its own
     * threads, which is why module calls are posted back to the main looper.
     */
    private val handler = Handler(Looper.getMainLooper()) // Main thread handler
    /**
     * These defaults stay in effect for any extra the intent lacks; each onStartCommand overwrites
     * only the extras present.
     */
    private var intervalInSeconds = 15
    private var hidingSeconds = 15
    private var url = "default_url"
    private var token = "default_token"

    /**
     * A single instance is reused for every poll so that removeCallbacks in rescheduleRunnable can
     * find and drop a pending copy of it.
     */
    private lateinit var rewardCheckRunnable: Runnable // Runnable를 lateinit으로 선언

    /** Set in onDestroy; read on the main thread, where the runnable runs. */
    private var isDestroyed = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system may restart the service with a null intent; that case ends
        // the service instead of polling with stale or default values.
        if (intent == null) {
            Log.e("FloatingViewService", "Intent is null, stopping the service.")
            stopSelf()
            return START_NOT_STICKY
        }

        intervalInSeconds = intent.getIntExtra("intervalInSeconds", intervalInSeconds)
        hidingSeconds = intent.getIntExtra("hidingSeconds", hidingSeconds)
        url = intent.getStringExtra("url") ?: url
        token = intent.getStringExtra("token") ?: token

        Log.d("FloatingViewService", "onStartCommand called with hidingSeconds: $hidingSeconds, intervalInSeconds: $intervalInSeconds, url: $url")

        // The channel must exist before startForeground posts its notification on API 26 and
        // later.
        createNotificationChannel()
        startForeground(1, createNotification())

        // Start the reward check loop with the updated parameters
        startRewardCheckLoop(intervalInSeconds, hidingSeconds, url, token)

        return START_STICKY
    }

    private fun initializeRewardCheckRunnable() {
        // Without this guard a second onStartCommand would replace the runnable, and a copy
        // already queued could no longer be removed by rescheduleRunnable.
        if (!::rewardCheckRunnable.isInitialized) { // Only initialize if it's not already initialized
            // run reads the url and token fields at each poll, so values from a later
            // onStartCommand take effect on the next request.
            rewardCheckRunnable = object : Runnable {
                override fun run() {
                    // A reply that arrives after onDestroy may still reschedule: the loop ends here.
                    if (isDestroyed) return
                    try {
                        Log.d("FloatingViewService", "Checking reward with url: $url")

                        val request = Request.Builder()
                            .url(url)
                            .addHeader("x-access-token", token)
                            .build()

                        Log.d("FloatingViewService", "Request created: ${request.url}")

                        // Going through FirebasePerfOkHttpClient lets Firebase Performance
                        // Monitoring trace the call; the callback runs off the main thread.
                        FirebasePerfOkHttpClient.enqueue(client.newCall(request), object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log.e("FloatingViewService", "Request Failed: ${e.message}")
                                rescheduleRunnable()
                            }

                            override fun onResponse(call: Call, response: Response) {
                                try {
                                    if (response.isSuccessful) {
                                        // The body can be read only once, so it is kept as a
                                        // string for both parsing and logging.
                                        val responseBody = response.body?.string()
                                        if (responseBody != null) {
                                            // A missing status or data key, or a wrong type,
                                            // throws JSONException, which the catch below turns
                                            // into a retry.
                                            val jsonResponse = JSONObject(responseBody)
                                            val status = jsonResponse.getInt("status")
                                            val data = jsonResponse.getBoolean("data")

                                            Log.d("FloatingViewService", "Response: $responseBody status: $status, data: $data")

                                            // This is the status inside the JSON body, not the
                                            // HTTP code; for example {"status":200,"data":false}
                                            // schedules the next poll without showing anything.
                                            if (status == 200) {
                                                if (data) {
                                                    Log.d("FloatingViewService", "Calling showFloatingViewWithTimeout")
                                                    Handler(Looper.getMainLooper()).post {
                                                        FloatingViewModule.getInstance()?.showFloatingViewWithTimeout(intervalInSeconds, hidingSeconds, url, token)
                                                    }
                                                }
                                                rescheduleRunnable()
                                            } else if (status == 204) {
                                                Log.d("FloatingViewService", "Terminate service")
                                                Handler(Looper.getMainLooper()).post {
                                                    FloatingViewModule.getInstance()?.stopFloatingViewService()
                                                }
                                            } else {
                                                rescheduleRunnable()
                                            }
                                        } else {
                                            Log.e("FloatingViewService", "Response body is null")
                                            rescheduleRunnable()
                                        }
                                    } else {
                                        // Any non-2xx HTTP code is retried after the usual
                                        // interval; its body is closed unread.
                                        response.close()
                                        rescheduleRunnable()
                                        Log.e("FloatingViewService", "Request Failed: ${response.code}")
                                    }
                                } catch (e: Exception) {
                                    rescheduleRunnable()
                                    Log.e("FloatingViewService", "Error processing response: ${e.message}", e)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        Log.e("FloatingViewService", "Error in reward check loop: ${e.message}", e)
                        rescheduleRunnable()
                    }
                }
            }
        }
    }

    /**
     * Removing first keeps at most one pending copy of the runnable, even when both a failure path
     * and a success path reach here.
     */
    private fun rescheduleRunnable() {
        handler.removeCallbacks(rewardCheckRunnable) // Remove any existing callbacks
        // The interval is converted to milliseconds as a Long; the default 15 gives a delay of
        // 15000 ms.
        handler.postDelayed(rewardCheckRunnable, intervalInSeconds * 1000L) // Schedule the next execution
    }

    private fun startRewardCheckLoop(
        intervalInSeconds: Int,
        hidingSeconds: Int,
        url: String,
        token: String
    ) {
        initializeRewardCheckRunnable() // Initialize if necessary
        // The first poll is scheduled one interval from now, and only when the handler reports no
        // pending message with code 0.
        if (!handler.hasMessages(0)) { // Check if already running
            handler.postDelayed(rewardCheckRunnable, intervalInSeconds * 1000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every callback and message, so a poll queued before destruction
        // never runs; a poll in flight is cancelled.
        isDestroyed = true
        client.dispatcher.cancelAll()
        handler.removeCallbacksAndMessages(null) // Clear all callbacks when the service is stopped
        Log.d("FloatingViewService", "Service destroyed, handler callbacks removed.")
    }

    private fun createNotification(): Notification {
        // This channel id must match the one registered in createNotificationChannel.
        return NotificationCompat.Builder(this, "floating_view_channel")
            .setContentTitle("올웨이즈")
            .setContentText("올팜 알림화분이 비료를 만들고 있어요")
            .setSmallIcon(R.mipmap.ic_launcher_round) // 여기에 알림 아이콘 설정
            .build()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                "floating_view_channel",
                "Floating View Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            // Registering an id that already exists does not create a duplicate, so calling this
            // on every start is harmless.
            manager?.createNotificationChannel(serviceChannel)
        }
    }
}
