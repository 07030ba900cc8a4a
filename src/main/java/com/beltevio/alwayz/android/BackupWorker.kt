/*
 * Runs as a WorkManager task that fetches a URL through a connection instrumented by Firebase
 * Performance, logs the status and body, and reports success only on HTTP 200; any other status
 * asks WorkManager to retry later.
 */
package com.beltevio.alwayz.android

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

class BackupWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val url = URL(inputData.getString("url"))
        with(FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection) {
            try {
                Log.d("TEST", "res Code " + this.responseCode)

                // The body is read only on 200, since inputStream throws on an error status.
                if (this.responseCode == HttpURLConnection.HTTP_OK) {
                    val response = BufferedInputStream(this.inputStream).bufferedReader().use { it.readText() }
                    Log.d("TEST", "res Data " + response)
                    return Result.success()
                }
            } finally {
                // Runs on every exit path, including the early success return, so the connection
                // is always released.
                this.disconnect()
            }
        }

        return Result.retry()
    }
}
