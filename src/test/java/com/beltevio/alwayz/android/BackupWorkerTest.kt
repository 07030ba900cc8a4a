/*
 * Runs BackupWorker through a test WorkManager against a local server that answers 200 first and
 * then 500. After the first reply the request ends SUCCEEDED; after the second it is ENQUEUED
 * again, which is how a retry shows.
 */
package com.beltevio.alwayz.android

import androidx.work.Configuration
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupWorkerTest {
    @Test
    fun succeedsOn200AndAsksForARetryOn500() {
        // With the synchronous executor each request runs on the enqueuing thread, so its state is
        // settled once enqueue's result has been read.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val workManager = WorkManager.getInstance(app)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("backed up"))
            server.enqueue(MockResponse().setResponseCode(500).setBody("failed"))
            // Each round builds a new request that points the worker at the server's /backup path
            // under the input key "url".
            val states = List(2) {
                val request = OneTimeWorkRequest.Builder(BackupWorker::class.java)
                    .setInputData(Data.Builder().putString("url", server.url("/backup").toString()).build())
                    .build()
                workManager.enqueue(request).result.get()
                workManager.getWorkInfoById(request.id).get().state
            }
            assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.ENQUEUED), states)
            // Two requests in all: the retry stays queued and does not run during the test.
            assertEquals(2, server.requestCount)
        }
    }
}
