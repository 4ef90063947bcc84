package com.obrazo.app.data

import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Holds the Retrofit service for [ApiMode.current]. Defaults are not encoded, so a request sends
 * only the fields its caller set. A network failure comes back as a response with status 0, which
 * the screens tell apart from the server's errors.
 */
object ApiClient {
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            try {
                chain.proceed(chain.request())
            } catch (e: IOException) {
                Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(0)
                    .message(e.message ?: "network error")
                    .body("".toResponseBody())
                    .build()
            }
        }
        .build()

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
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ObraZoApi::class.java)
}
