/*
 * Exercises the friends screen from start to finish: creating and copying an invite, sending a
 * request by code, and accepting or declining requests. It also covers editing per-friend
 * notification settings, removing a friend and opening a friend's diary. The screen is driven
 * through its views and dialogs, while the other user's side is played directly through
 * ApiClient.service. Results are checked in prod's invites, requests, friendships and
 * friendSettings. Call dialog() once per dialog, because it clears the shadow's record after
 * taking the latest one.
 */
package com.obrazo.app

import android.app.AlertDialog
import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.NotificationSettings
import com.obrazo.app.data.UseInviteRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class FriendsTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(FriendsActivity::class.java).setup().get()
    private fun FriendsActivity.list(id: Int) = findViewById<ListView>(id)
    /**
     * Builds a fresh row view from the adapter rather than finding one on screen, so clicks go to
     * whatever listeners the adapter sets on that view.
     */
    private fun ListView.row(i: Int): View = adapter.getView(i, null, this)

    private fun dialog(): AlertDialog {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Resetting after reading makes the next dialog() call wait for a new dialog instead of
        // returning this one again.
        return ShadowAlertDialog.getLatestAlertDialog().also { ShadowAlertDialog.reset() }
    }

    @Test
    fun inviteAcceptAndOpenFriendDiary() {
        val (_, myId) = signUp()
        val (other, otherId) = signUp("Борис", keep = false)
        var screen = open()
        // With no friends and no requests yet, only the empty label shows.
        waitUntil { screen.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.btnCreateInvite).performClick()
        val invite = dialog()
        // The dialog's message is the invite code itself, and prod maps that code to the inviter's
        // id.
        val code = shadowOf(invite).message.toString()
        assertEquals(myId, prod.invites[code])
        // The positive button copies the code. The clipboard is read only after a wait, since the
        // copy is not assumed to be immediate.
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val clipboard = screen.getSystemService(ClipboardManager::class.java)
        waitUntil { clipboard.primaryClip != null }
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Another user redeems the code directly through the API, and a new screen is opened so
        // the incoming request is loaded fresh.
        runBlocking { ApiClient.service.useInvite(other, UseInviteRequest(code)) }
        screen = open()
        waitUntil { screen.list(R.id.lvReceived).adapter?.count == 1 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvEmpty).visibility)
        val request = screen.list(R.id.lvReceived).row(0)
        assertEquals("Борис", request.findViewById<TextView>(R.id.tvName).text.toString())
        request.findViewById<View>(R.id.btnAccept).performClick()
        waitUntil { screen.list(R.id.lvFriends).adapter?.count == 1 }
        // Exactly one friendship holding both ids exists after accepting; the set makes the pair
        // unordered.
        assertEquals(setOf(setOf(myId, otherId)), prod.friendships.filter { myId in it }.toSet())
        // Once its only request is accepted, the received list is hidden.
        assertEquals(View.GONE, screen.list(R.id.lvReceived).visibility)

        screen.list(R.id.lvFriends).row(0).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(FriendDiaryActivity::class.java.name, next.component!!.className)
        // The diary is started with the friend's id and name as extras. The 0 is only the fallback
        // if the extra is missing.
        assertEquals(otherId, next.getIntExtra("friend_id", 0))
        assertEquals("Борис", next.getStringExtra("friend_name"))
    }

    @Test
    fun settingsOkBeforeTheyLoadChangesNothing() {
        val (_, myId) = signUp()
        val (_, otherId) = signUp("Гоша", keep = false)
        val kept = NotificationSettings(true, false, "preview")
        synchronized(prod) {
            prod.friendships += setOf(myId, otherId)
            // Settings are keyed by the ordered pair (me, friend), unlike friendships.
            prod.friendSettings[myId to otherId] = kept
        }
        val screen = open()
        waitUntil { screen.list(R.id.lvFriends).adapter?.count == 1 }
        // The stand-in answers nothing while the test holds it, so OK comes before the settings.
        synchronized(prod) {
            screen.list(R.id.lvFriends).row(0).findViewById<View>(R.id.tvSettings).performClick()
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Waiting 300 ms while still holding the lock lets the OK click be handled before the
            // settings can load.
            idleFor(300)
        }
        // After the lock is released, more time passes so that any save sent by OK would have
        // landed; the stored settings must be unchanged.
        idleFor(500)
        assertEquals(kept, synchronized(prod) { prod.friendSettings[myId to otherId] })
    }

    @Test
    fun useCodeDeclineSettingsAndRemove() {
        val (me, myId) = signUp()
        val (other, otherId) = signUp("Вера", keep = false)
        val code = runBlocking { ApiClient.service.createInvite(other) }.body()!!.invite_code
        val screen = open()
        screen.findViewById<View>(R.id.btnUseInvite).performClick()
        val use = dialog()
        (shadowOf(use).view as EditText).setText(" $code ")
        use.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.list(R.id.lvSent).adapter?.count == 1 }
        assertEquals("Запрос в друзья отправлен: Вера", ShadowToast.getTextOfLatestToast())
        // A sent request shows as a plain TextView row with the name and the pending state.
        assertEquals("Вера — ожидает", (screen.list(R.id.lvSent).row(0) as TextView).text.toString())

        runBlocking {
            val mine = ApiClient.service.createInvite(me).body()!!.invite_code
            // The other user now redeems my code, which creates a request addressed to me.
            ApiClient.service.useInvite(other, UseInviteRequest(mine))
        }
        // load() refreshes this same screen instead of opening a new one.
        screen.load()
        waitUntil { screen.list(R.id.lvReceived).adapter?.count == 1 }
        screen.list(R.id.lvReceived).row(0).findViewById<View>(R.id.btnDecline).performClick()
        waitUntil { screen.list(R.id.lvReceived).visibility == View.GONE }
        // Declining removes the request to me from prod; it is not just hidden.
        assertEquals(emptyList<Any>(), synchronized(prod) { prod.requests.filter { it.toId == myId } })

        runBlocking {
            val api = ApiClient.service
            // The friend accepts my earlier request through the API, using the id of its single
            // received request.
            api.acceptFriendRequest(other, api.getFriends(other).body()!!.received_requests.single().request_id)
        }
        screen.load()
        waitUntil { screen.list(R.id.lvFriends).adapter?.count == 1 }
        val friend = screen.list(R.id.lvFriends).row(0)

        friend.findViewById<View>(R.id.tvSettings).performClick()
        val settings = dialog()
        // The dialog's children are used by position: 0 is a checkbox, and 2 and 3 are radio
        // buttons. Reordering the layout breaks these indices.
        val box = shadowOf(settings).view as LinearLayout
        // Child 2 becomes checked once the current settings are shown. Only then are edits made,
        // so they build on the loaded state.
        waitUntil { (box.getChildAt(2) as MaterialRadioButton).isChecked }
        (box.getChildAt(0) as MaterialCheckBox).isChecked = false
        box.getChildAt(3).performClick()
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val wanted = NotificationSettings(false, true, "preview")
        // The save is checked in prod under its lock, keyed by the ordered pair (me, friend).
        waitUntil { synchronized(prod) { prod.friendSettings[myId to otherId] } == wanted }

        // A long press asks for confirmation naming the friend. Confirming removes every
        // friendship that contains my id and brings back the empty label.
        friend.performLongClick()
        val confirm = dialog()
        assertEquals("Удалить друга Вера?", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals(emptyList<Set<Int>>(), prod.friendships.filter { myId in it })
    }
}
