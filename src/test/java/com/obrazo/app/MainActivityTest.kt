/*
 * Tests start-up routing and the restoring of the stored API mode. routeOf() builds the launcher
 * activity and returns the short class name of the first screen it starts.
 */
package com.obrazo.app

import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ApiMode
import com.obrazo.app.data.RegisterRequest
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTestBase() {
    private fun routeOf(): String {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        waitUntil { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        return next!!.component!!.shortClassName
    }

    @Test
    fun routesToOnboardingThenLoginThenHome() {
        // A fresh install goes to onboarding, then to login once onboarding is marked shown, then
        // to home after signing up.
        assertEquals(".OnboardingActivity", routeOf())
        runBlocking { SessionStore(app).markOnboardingShown() }
        assertEquals(".LoginActivity", routeOf())
        signUp()
        assertEquals(".HomeActivity", routeOf())
    }

    @Test
    fun appStartAppliesTheStoredApiMode() {
        runBlocking { SessionStore(app).setApiMode("test") }
        // Running onCreate again makes the app apply the stored mode; the wait covers this
        // happening off the test thread.
        app.onCreate()
        waitUntil { ApiMode.current == "test" }
        runBlocking { ApiClient.service.register(RegisterRequest("mode-user", "secret1", "m")) }
        assertTrue(test.users.any { it.login == "mode-user" })
    }
}
