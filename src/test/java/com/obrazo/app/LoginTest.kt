/*
 * Tests the login screen in both modes. A successful registration stores a token and opens home.
 * Local field checks, server refusals and network failure each show their own toast. open(true)
 * taps the mode switch to reach registration.
 */
package com.obrazo.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTestBase() {
    private fun open(register: Boolean): Activity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
            if (register) it.findViewById<View>(R.id.tvSwitchMode).performClick()
        }

    /**
     * Fills all three fields every time, with an empty confirm by default, so no text carries over
     * from a previous attempt.
     */
    private fun Activity.submit(login: String, password: String, confirm: String = "") {
        findViewById<EditText>(R.id.etLogin).setText(login)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
        findViewById<View>(R.id.btnSubmit).performClick()
    }

    private fun toastIs(res: Int) {
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(res) }
    }

    @Test
    fun registerKeepsTokenAndOpensHome() {
        // nanoTime makes the login unique among the users already in prod.
        val login = "newbie${System.nanoTime()}"
        val screen = open(register = true)
        screen.submit(login, "secret1", "secret1")
        var next: Intent? = null
        waitUntil { shadowOf(screen).nextStartedActivity?.also { next = it } != null }
        assertEquals(".HomeActivity", next!!.component!!.shortClassName)
        val user = prod.users.single { it.login == login }
        val token = runBlocking { SessionStore(app).currentToken() }
        // The stored token maps in prod to the new user's id.
        assertEquals(user.id, prod.tokens[token])
    }

    @Test
    fun checksFieldsThenReportsServerRefusals() {
        val register = open(register = true)
        // Local checks in this order: an empty password, a 5-character password, then a confirm
        // that does not match.
        register.submit("anna", "")
        toastIs(R.string.error_fill_fields)
        register.submit("anna", "12345", "54321")
        toastIs(R.string.error_short_password)
        register.submit("anna", "secret1", "secret2")
        toastIs(R.string.error_password_mismatch)

        val (_, id) = signUp(keep = false)
        val login = prod.users.single { it.id == id }.login
        // Registering a login that already exists is refused by the server.
        register.submit(login, "secret1", "secret1")
        toastIs(R.string.error_register)
        val screen = open(register = false)
        screen.submit(login, "wrong12")
        toastIs(R.string.error_auth)
        // With an unreachable address, the same submit must report a network error instead.
        withProdAt(deadUrl()) {
            screen.submit(login, "secret1")
            toastIs(R.string.error_network)
        }
    }
}
