package com.obrazo.app

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ApiMode
import com.obrazo.app.data.PhotoCache
import com.obrazo.app.data.RegisterRequest
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.TokenHolder
import com.obrazo.app.data.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubBackend

/**
 * The tests' common ground: the stand-in backend for each API mode (set before the first
 * application starts), a clean store around each test, and waiting for the app's coroutines.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        val prod = StubBackend()
        val test = StubBackend()
        private var started = false
        private var users = 0

        @BeforeClass
        @JvmStatic
        fun startBackends() {
            if (started) return
            started = true
            System.setProperty("obrazo.api.prod", prod.start())
            System.setProperty("obrazo.api.test", test.start())
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    private var crash: Throwable? = null

    @Before
    fun prodMode() {
        ApiMode.current = "prod"
        ApiClient.refreshForMode()
        // A coroutine's uncaught exception, which would end the app, fails the test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
    }

    @After
    fun clearStore() {
        // A store edit that a screen started may still wait for the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        crash?.let { throw it }
        TokenHolder.token = null
        PhotoCache.clearAll(app)
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    /** Runs the main looper until [done] holds; the app's calls finish on other threads. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Registers a new user on the prod stand-in; with [keep] the app's session holds its token. */
    fun signUp(name: String = "user", keep: Boolean = true): Pair<String, Int> = runBlocking {
        users += 1
        val body = ApiClient.service.register(RegisterRequest("$name$users", "secret1", name)).body()!!
        val session = SessionStore(app)
        session.markOnboardingShown()
        if (keep) session.save(body.access_token, body.user.id)
        body.access_token to body.user.id
    }
}
