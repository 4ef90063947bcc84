package com.obrazo.app

import android.app.Application
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ApiMode
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application entry point. Applies the stored API mode to [ApiMode] and
 * refreshes [ApiClient] for it at startup.
 */
class ObraZoApp : Application() {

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
    }
}
