package com.obrazo.app.data

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Holds the Retrofit service for [ApiMode.current]. Defaults are not encoded, so a request sends
 * only the fields its caller set.
 */
object ApiClient {
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
    }

    @Volatile
    private var cached: ObraZoApi? = null

    val service: ObraZoApi
        get() = cached ?: synchronized(this) { cached ?: build().also { cached = it } }

    /** Rebuilds the service for the current mode's base URL. */
    fun refreshForMode() {
        synchronized(this) { cached = build() }
    }

    private fun build(): ObraZoApi = Retrofit.Builder()
        .baseUrl(ApiMode.baseUrl())
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ObraZoApi::class.java)
}
