/*
 * Tests the home screen. It covers the greeting and the notification permission request, the
 * buttons that open other screens and logout. It also covers handling of a rejected or failing
 * session, the badges for unseen notifications and joy reminders, and the what's-new and changelog
 * dialogs. session builds a new SessionStore on the app each time it is read, so what a test
 * writes is what the next opened screen reads. open() marks version code 1 as seen by default, so
 * what's new appears only when a test asks for it.
 */
package com.obrazo.app

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.view.View
import android.widget.TextView
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.ReminderSettings
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UseInviteRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class HomeTest : AppTestBase() {
    private val session get() = SessionStore(app)

    private fun open(versionSeen: Boolean = true): HomeActivity {
        if (versionSeen) runBlocking { session.setLastVersionCode(1) }
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /** The next screen started; the permission request's intent has no component and is skipped. */
    private fun HomeActivity.started(): String {
        var next: ComponentName? = null
        waitUntil { shadowOf(this).nextStartedActivity?.component?.also { next = it } != null }
        // shortClassName is relative to the app package, e.g. .DiaryActivity.
        return next!!.shortClassName
    }

    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun greetsUserAndButtonsOpenScreensAndLogoutClearsSession() {
        signUp("Аня")
        val home = open()
        val greeting = home.findViewById<TextView>(R.id.tvGreeting)
        waitUntil { greeting.text.toString() == "Привет, Аня!" }
        // Opening home asks for POST_NOTIFICATIONS; this is the intent started() skips.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(home).lastRequestedPermission.requestedPermissions)
        // Each button is clicked in turn and must start exactly the named screen before the next
        // click.
        listOf(
            R.id.btnEntries to ".DiaryActivity", R.id.btnAddEntries to ".AddEntriesActivity",
            R.id.btnFriends to ".FriendsActivity", R.id.btnNotifications to ".NotificationsActivity",
            R.id.btnJoyOfDay to ".JoyOfDayActivity",
        ).forEach { (button, screen) ->
            home.findViewById<View>(button).performClick()
            assertEquals(screen, home.started())
        }
        // Logout must lead to login and leave no stored token.
        home.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals(".LoginActivity", home.started())
        assertNull(runBlocking { session.currentToken() })
    }

    @Test
    fun invalidTokenGoesToLoginAndClearsSessionAServerErrorDoesNot() {
        // Stores a token that the backend does not know.
        runBlocking { session.save("expired", 1) }
        // A 500 reply with an empty body is a server error, not a refusal, so the stored token
        // must stay in place.
        withProdAt(rawServer("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")) {
            open().also { idleFor(500) }
        }
        assertEquals("expired", runBlocking { session.currentToken() })
        // Against the normal backend the unknown token is refused, so home sends the user to login
        // and clears the token.
        assertEquals(".LoginActivity", open().started())
        assertNull(runBlocking { session.currentToken() })
    }

    @Test
    fun badgesCountWhatIsNewerThanLastSeen() {
        val (token, id) = signUp()
        runBlocking {
            // An entry plus enabled reminders give a joy reminder, and three new users redeeming
            // my code give invite notifications.
            ApiClient.service.createEntries(token, CreateEntriesRequest(text = "р. солнце"))
            ApiClient.service.updateReminders(token, ReminderSettings(true, 0))
            val code = ApiClient.service.createInvite(token).body()!!.invite_code
            repeat(3) {
                val (other, _) = signUp(keep = false)
                ApiClient.service.useInvite(other, UseInviteRequest(code))
            }
            // Last seen is set to the smallest id among my notifications at this point, so only
            // later ones count as new.
            session.saveLastSeenNotificationId(prod.notifications.filter { it.userId == id }.minOf { it.item.id })
        }
        val home = open()
        val joy = home.findViewById<TextView>(R.id.badgeJoy)
        val notif = home.findViewById<TextView>(R.id.badgeNotif)
        // Two later invites; the joy reminder made on this visit has its own badge only.
        waitUntil { notif.visibility == View.VISIBLE && notif.text.toString() == "2" && joy.visibility == View.VISIBLE }

        // Opening the notifications screen must advance last seen to the newest non-reminder id.
        // After that, home shows no notification badge while the joy badge stays.
        val listed = prod.notifications.filter { it.userId == id && it.item.type != "reminder" }.maxOf { it.item.id }
        Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        waitUntil { runBlocking { session.lastSeenNotificationIdNow() } == listed }
        val opened = open()
        waitUntil { opened.findViewById<View>(R.id.badgeJoy).visibility == View.VISIBLE }
        // The extra idle lets a late badge update arrive before the badge is asserted gone.
        idleFor(500)
        assertEquals(View.GONE, opened.findViewById<View>(R.id.badgeNotif).visibility)

        val joyId = prod.notifications.single { it.userId == id && it.item.type == "reminder" }.item.id
        // Recording the reminder's id as the last seen joy clears the joy badge as well.
        runBlocking { session.saveLastSeenJoyId(joyId) }
        val seen = open()
        waitUntil {
            seen.findViewById<View>(R.id.badgeJoy).visibility == View.GONE &&
                seen.findViewById<View>(R.id.badgeNotif).visibility == View.GONE
        }
    }

    @Test
    fun versionLabelOpensChangelogAndWhatsNewShowsOncePerVersion() {
        signUp()
        // The changelog items for 1.0 are read from the API so the about dialog can be compared
        // with them later.
        val items = runBlocking { ApiClient.service.appChangelog() }.body()!!.versions.single { it.version == "1.0" }.items
        // With no version recorded, what's new for 1.0 appears and version code 1 is stored.
        open(versionSeen = false)
        waitUntil { latestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.whats_new_title, "1.0"), shadowOf(latestDialog()).title)
        waitUntil { runBlocking { session.lastVersionCodeNow() } == 1 }
        val whatsNew = latestDialog()!!.apply { dismiss() }

        val label = open().findViewById<TextView>(R.id.tvVersion)
        idleFor(500)
        // The latest dialog is still the same object, so the second open, with the version already
        // seen, showed no new dialog.
        assertTrue(latestDialog() === whatsNew)
        assertEquals(app.getString(R.string.app_version_label, "1.0"), label.text)
        label.performClick()
        waitUntil { latestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.about_title, "1.0"), shadowOf(latestDialog()).title)
        // Each changelog item must appear in the about message as a bulleted line.
        items.forEach { assertTrue(shadowOf(latestDialog()).message.contains("• $it")) }
    }
}
