/*
 * Checks that the push settings screen loads, saves and reloads the master switch and the set of
 * enabled types through SessionStore. It also checks that the store's per-type check follows the
 * master switch. The switches fill in asynchronously, so tests wait for a checked state before
 * acting, and a toast confirms each save.
 */
package com.obrazo.app

import android.view.View
import android.widget.CompoundButton
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class PushSettingsTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(PushSettingsActivity::class.java).setup().get()
    private fun PushSettingsActivity.switches() =
        listOf(R.id.swMaster, R.id.swFriends, R.id.swJoyOfDay).map { findViewById<CompoundButton>(it) }

    @Test
    fun savedSettingsSurviveReopening() {
        val screen = open()
        val (master, friends, joy) = screen.switches()
        waitUntil { master.isChecked }
        assertEquals(listOf(true, true), listOf(friends.isChecked, joy.isChecked))

        joy.isChecked = false
        master.isChecked = false
        // Turning the master off disables the friends switch while it stays checked.
        assertEquals(false, friends.isEnabled)
        screen.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.push_settings_saved) }
        val store = SessionStore(app)
        // The master flag and the type set are stored apart. joy_of_day is dropped and friends is
        // kept, although the master is off.
        assertEquals(false to setOf("friends"), runBlocking { store.pushEnabled() to store.pushTypes() })

        val (master2, friends2, joy2) = open().switches()
        waitUntil { friends2.isChecked }
        // Reopened, friends stays checked but disabled while the master and joy are off.
        assertEquals(listOf(false, false, false), listOf(master2.isChecked, joy2.isChecked, friends2.isEnabled))
    }

    @Test
    fun savingNoTypePushesNothing() {
        val screen = open()
        val (master, friends, joy) = screen.switches()
        waitUntil { master.isChecked }
        friends.isChecked = false
        joy.isChecked = false
        screen.findViewById<View>(R.id.btnSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.push_settings_saved) }
        val store = SessionStore(app)
        assertEquals(listOf(false, false), runBlocking { listOf("friends", "joy_of_day").map { store.isPushTypeEnabled(it) } })

        val reopened = open().switches()
        // A fixed wait stands here because every switch should end unchecked, so no checked state
        // can show that loading finished. With an empty type set, even the master comes back off.
        idleFor(500)
        assertEquals(listOf(false, false, false), reopened.map { it.isChecked })
    }

    @Test
    fun masterSwitchWinsOverTheTypeSet() = runBlocking {
        val store = SessionStore(app)
        store.setPushTypes(setOf("friends"))
        // A type counts as enabled when it is in the set, and turning the master off makes it read
        // false.
        assertEquals(listOf(true, false), listOf("friends", "joy_of_day").map { store.isPushTypeEnabled(it) })
        store.setPushEnabled(false)
        assertEquals(false, store.isPushTypeEnabled("friends"))
    }
}
