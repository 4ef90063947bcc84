/*
 * Tests the joy-of-day screen. It shows a reminder of a joyful entry from a week ago together with
 * that day's photo and caption. The test also covers acknowledging the reminder, editing the
 * caption and the failure toast, the settings button, and a hidden switch of API mode. Data is
 * seeded through ApiClient.service and prod. Results are read back from prod, the session store,
 * the photo cache and the test backend.
 */
package com.obrazo.app

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ApiMode
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.PhotoCache
import com.obrazo.app.data.RegisterRequest
import com.obrazo.app.data.ReminderSettings
import com.obrazo.app.data.SessionStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubBackend

class JoyOfDayTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(JoyOfDayActivity::class.java).setup().get()

    @Test
    fun remindsOfPastJoyWithPhotoAcksAndEditsCaption() {
        val (me, myId) = signUp()
        val day = LocalDate.now().minusDays(7)
        val jpeg = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        runBlocking {
            ApiClient.service.createEntries(me, CreateEntriesRequest("р. Море", date = "$day"))
            // Reminders are turned on so that opening the screen has a reminder to show.
            ApiClient.service.updateReminders(me, ReminderSettings(true, 0, 0, 0))
        }
        val photo = StubBackend.Photo(myId, "$day", jpeg.toByteArray(), false, "Закат")
        synchronized(prod) { prod.photos += photo }

        val screen = open()
        val image = screen.findViewById<ImageView>(R.id.ivPhoto)
        val caption = screen.findViewById<TextView>(R.id.tvCaption)
        // The image and the caption load on their own, so the wait covers both.
        waitUntil { image.drawable != null && caption.visibility == View.VISIBLE }
        val reminder = synchronized(prod) { prod.notifications.single { it.userId == myId } }
        // The message ends with the text of the р. entry, without its prefix.
        assertTrue(reminder.item.message.endsWith(": Море"))
        assertEquals(reminder.item.message, screen.findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals("Закат", caption.text.toString())
        // Showing the reminder acknowledges it in prod. After that, the joy-of-day endpoint
        // returns no notifications.
        waitUntil { synchronized(prod) { reminder.acked } }
        assertEquals(0, runBlocking { ApiClient.service.getJoyOfDay(me) }.body()!!.notifications.size)

        // A long press opens a caption dialog, which is filled with the current caption once that
        // has loaded.
        image.performLongClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val input = shadowOf(dialog).view as EditText
        waitUntil { input.text.toString() == "Закат" }
        input.setText("Рассвет")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { caption.text.toString() == "Рассвет" }
        // photo is the same object prod holds, so its caption field shows the saved value.
        assertEquals("Рассвет", synchronized(prod) { photo.caption })

        // With the photo gone from prod, saving a caption must fail and show the not-saved toast.
        synchronized(prod) { prod.photos -= photo }
        image.performLongClick()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(again).view as EditText).setText("Полдень")
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.caption_not_saved) }

        screen.findViewById<View>(R.id.btnSettings).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(RemindersSettingsActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun tenTitleTapsSwitchToTestModeAndClearTheSession() {
        signUp()
        PhotoCache.put(app, "2024-01-01", byteArrayOf(1))
        val screen = open()
        val title = screen.findViewById<View>(R.id.tvTitle)
        // Nine taps show no dialog. The tenth opens a list whose first item switches to test mode.
        repeat(9) { title.performClick() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        title.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        var next: android.content.Intent? = null
        waitUntil { shadowOf(screen).nextStartedActivity?.also { next = it } != null }
        // Switching mode logs out: login opens, the token is cleared and the cached photo is
        // removed.
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertNull(runBlocking { SessionStore(app).currentToken() })
        assertNull(PhotoCache.get(app, "2024-01-01"))
        assertEquals("test", ApiMode.current)
        // Registration afterwards reaches the test backend, as test.users shows.
        runBlocking { ApiClient.service.register(RegisterRequest("joy-mode-user", "secret1", "j")) }
        assertTrue(test.users.any { it.login == "joy-mode-user" })
    }
}
