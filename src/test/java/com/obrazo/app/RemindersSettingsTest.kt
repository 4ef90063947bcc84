/*
 * Checks the reminder settings screen against settings put on the backend through its API. The
 * screen shows them once loaded, and saving sends the enabled flag, hour, minute and interval
 * back. The time field is checked on the phone before anything is sent, and missing parts fall
 * back to defaults.
 */
package com.obrazo.app

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ReminderSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class RemindersSettingsTest : AppTestBase() {
    private lateinit var screen: RemindersSettingsActivity
    private val time get() = screen.findViewById<EditText>(R.id.etTime)
    private fun check(id: Int) = screen.findViewById<CompoundButton>(id)

    private fun openWith(settings: ReminderSettings): Int {
        val (me, myId) = signUp()
        runBlocking { ApiClient.service.updateReminders(me, settings) }
        screen = Robolectric.buildActivity(RemindersSettingsActivity::class.java).setup().get()
        waitUntil { time.text.isNotEmpty() }
        return myId
    }

    /** Types [text] as the time and saves; true when a request went out. */
    private fun save(text: String): Boolean {
        time.setText(text)
        // Clearing old toasts lets the wait below see only this save's message.
        ShadowToast.reset()
        val button = screen.findViewById<View>(R.id.btnSave)
        button.performClick()
        // The button is read right after the click, while a sent request still holds it disabled.
        val sent = !button.isEnabled
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return sent
    }

    private fun held(userId: Int) = synchronized(prod) { prod.reminderSettings[userId] }

    @Test
    fun showsAndSavesTheBackendSettings() {
        // Fields are enabled, hour, minute and interval in hours, so this shows the switch off,
        // 09:05 and the 6-hour choice.
        val myId = openWith(ReminderSettings(false, 9, 5, 6))
        assertEquals("09:05", time.text.toString())
        assertEquals(listOf(false, true), listOf(check(R.id.swEnabled).isChecked, check(R.id.rb6h).isChecked))

        check(R.id.swEnabled).isChecked = true
        check(R.id.rbDaily).isChecked = true
        save("21:30")
        assertEquals(screen.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
        // The daily choice goes out as interval 0.
        assertEquals(ReminderSettings(true, 21, 30, 0), held(myId))
    }

    @Test
    fun timeFallsBackOnMissingPartsAndOutOfRangeIsNotSent() {
        val myId = openWith(ReminderSettings(true, 8, 0, 3))
        for (bad in listOf("25:00", "10:75")) {
            assertFalse(save(bad))
            // The screen shows its own range message and nothing changes on the backend.
            assertEquals("Время: часы 0–23, минуты 0–59", ShadowToast.getTextOfLatestToast())
            assertEquals(ReminderSettings(true, 8, 0, 3), held(myId))
        }
        // A bare hour keeps minute 0, and an empty field falls back to 20:00. Interval 3 is kept
        // throughout.
        save("7")
        assertEquals(ReminderSettings(true, 7, 0, 3), held(myId))
        save("")
        assertEquals(ReminderSettings(true, 20, 0, 3), held(myId))
    }
}
