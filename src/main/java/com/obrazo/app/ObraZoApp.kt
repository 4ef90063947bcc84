package com.obrazo.app

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ApiMode
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Application entry point. Applies the stored API mode to [ApiMode] and
 * refreshes [ApiClient] for it at startup, and schedules [NotificationsPollerWorker].
 */
class ObraZoApp : Application(), Configuration.Provider {

    // Providing the configuration here lets WorkManager initialise on demand.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    // Process-wide scope, not tied to any Activity's lifecycle.
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Runs asynchronously; onCreate returns without waiting for it.
        appScope.launch {
            val store = SessionStore(this@ObraZoApp)
            // The store is initialised before its API mode is read.
            store.init()
            ApiMode.current = store.apiMode()
            // Must follow setting ApiMode.current so the client is built for the stored mode.
            ApiClient.refreshForMode()
        }
        // KEEP leaves an already scheduled poller as it is.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            NotificationsPollerWorker.UNIQUE_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<NotificationsPollerWorker>(
                NotificationsPollerWorker.POLL_INTERVAL_MINUTES, TimeUnit.MINUTES
            ).build(),
        )
    }
}
