/*
 * Holds helpers shared by the app's tests: a dead port, a raw socket server, a temporary prod API
 * address and a wall-clock looper idle. It also holds tests of the update check on the home
 * screen. Before each test the throttle's static timestamp is reset by reflection and a last
 * version code of 1 is stored. One test serves a version file through a separate backend to see
 * the offer shown only once and the download never installed. The other sees automatic checks stay
 * quiet while a manual check from the about dialog reports the latest version or a failure.
 */
package com.obrazo.app

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.widget.TextView
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdateManager
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.StubBackend

/** A base URL where nothing listens. */
internal fun deadUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

/** A base URL where a server sends [reply], as it stands, to every request. */
internal fun rawServer(reply: String): String {
    // Port 0 lets the system choose a free port. The accept loop runs on a daemon thread, so it
    // does not keep the JVM alive.
    val socket = ServerSocket(0)
    thread(isDaemon = true) {
        while (true) socket.accept().use { s ->
            val request = s.getInputStream().bufferedReader()
            // Reads header lines up to the blank line that ends them, or to end of stream. Any
            // body is left unread, and the same reply goes out whatever was asked.
            while (!request.readLine().isNullOrEmpty()) {}
            s.getOutputStream().write(reply.toByteArray())
        }
    }
    return "http://127.0.0.1:${socket.localPort}/"
}

/** A reply whose body ends long before its stated length, as when the connection drops. */
internal const val CUT_OFF = "HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: 1000\r\nConnection: close\r\n\r\nabc"

/** Runs [block] with the prod API mode pointed at [url], then points it back. */
internal fun <T> withProdAt(url: String, block: () -> T): T {
    // The old value is put back in finally, and refreshForMode runs after each change of the
    // property.
    val old = System.getProperty("obrazo.api.prod")
    System.setProperty("obrazo.api.prod", url)
    ApiClient.refreshForMode()
    try {
        return block()
    } finally {
        System.setProperty("obrazo.api.prod", old)
        ApiClient.refreshForMode()
    }
}

/** Runs the main looper for [ms], for checks that nothing happens. */
internal fun idleFor(ms: Long) {
    // Uses wall-clock time rather than the looper's, because replies come in on real network
    // threads. The looper is drained every 10 ms so their callbacks run.
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

class UpdateManagerTest : AppTestBase() {
    private fun latest(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    private fun messageOf(dialog: AlertDialog?) = dialog?.let { shadowOf(it).message?.toString() }

    /**
     * setLong with a null target writes a static field, so the value outlives each activity.
     * Zeroing it lets the next automatic check run as if none were recent.
     */
    private fun forgetLastCheck() =
        UpdateManager::class.java.getDeclaredField("lastCheckMs").apply { isAccessible = true }.setLong(null, 0L)

    @Before
    fun noRecentCheck() {
        forgetLastCheck()
        runBlocking { SessionStore(app).setLastVersionCode(1) }
    }

    private fun openHome(): ActivityController<HomeActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @Test
    fun offersNewerVersionOnceIn6hAndRefusesUnsignedApk() {
        val dir = File("target/update-test").apply { mkdirs() }
        val file = File(dir, "app_version.json")
        fun publish(version: String, code: Int) =
            file.writeText("""{"version": "$version", "version_code": $code, "apk": "../res.apk"}""")
        publish("2.0", 2)
        val newer = StubBackend(file)
        try {
            withProdAt(newer.start()) {
                signUp()
                val home = openHome()
                waitUntil { messageOf(latest()) == app.getString(R.string.update_message, "2.0") }
                val offer = latest()!!

                publish("3.0", 3)
                // Version 3.0 is published, but pausing and resuming right after the first check
                // brings no new offer: the latest dialog is still the first one.
                home.pause().resume()
                idleFor(500)
                assertTrue(latest() === offer)

                offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                val downloads = File(app.filesDir, "downloads")
                waitUntil { downloads.isDirectory }
                // After the download starts, the test waits another second and finds no saved
                // package and no started activity.
                idleFor(1000)
                assertFalse(File(downloads, "pride-joy.apk").exists())
                assertNull(shadowOf(home.get()).nextStartedActivity)
            }
        } finally {
            newer.stop()
        }
    }

    @Test
    fun manualCheckSaysLatestOrFailureAutomaticStaysSilent() {
        signUp()
        // The first automatic check goes to an address where nothing listens.
        val home = withProdAt(deadUrl()) { openHome().also { idleFor(500) } }
        forgetLastCheck()
        home.pause().resume()
        idleFor(500)
        // Neither the failed check nor the one against the normal backend, which is already on the
        // latest version, shows a dialog.
        assertNull(latest())
        fun checkFromAbout(): String? {
            home.get().findViewById<TextView>(R.id.tvVersion).performClick()
            waitUntil { latest()?.isShowing == true }
            val about = latest()!!
            // The neutral button starts a manual check. Its answer opens a new dialog, told apart
            // from the about dialog by identity.
            about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            waitUntil { latest() !== about }
            return messageOf(latest())
        }
        assertEquals(app.getString(R.string.update_is_latest), checkFromAbout())
        latest()!!.dismiss()
        assertEquals(app.getString(R.string.update_check_error), withProdAt(deadUrl()) { checkFromAbout() })
    }
}
