/*
 * Drives AddEntriesActivity under Robolectric and checks both the screen and what the prod
 * StubBackend stores. One test covers text: the empty-save toast, picking a date, category
 * markers, the parsed preview, and saving with all entries private. The other covers the day
 * photo: the pick, the resized JPEG upload, the caption and privacy dialogs, and then the saved
 * snackbar.
 */
package com.obrazo.app

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AddEntriesTest : AppTestBase() {
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for the snackbar [message], taps its action and returns the date the day opens with. */
    private fun Activity.followSnackbar(message: String, action: String): String? {
        // Snackbar text sits in the window's view tree, so every TextView under the decor view is
        // polled; the action is found the same way, since a Button is a TextView.
        waitUntil { window.decorView.textViews().any { it.text.toString() == message } }
        window.decorView.textViews().first { it.text.toString() == action }.performClick()
        // The action starts the day screen, and its date extra is what the helper returns.
        return shadowOf(this).nextStartedActivity.getStringExtra("date")
    }

    @Test
    fun savesMarkedTextForThePickedDateAllPrivate() {
        val (_, me) = signUp()
        val a = Robolectric.buildActivity(AddEntriesActivity::class.java).setup().get()
        a.click(R.id.btnSave)
        assertEquals(a.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast())

        a.click(R.id.etDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Months count from zero, so (2024, 0, 5) is 5 January, shown as 2024-01-05.
            updateDate(2024, 0, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2024-01-05", a.text(R.id.etDate))

        val text = a.findViewById<EditText>(R.id.etText)
        // Each button inserts its marker before the word is appended, so five clicks give one
        // marked line per word.
        mapOf(R.id.btnPride to "гол", R.id.btnJoy to "снег", R.id.btnEvent to "матч", R.id.btnThought to "идея",
            R.id.btnPrivate to "тайна").forEach { (button, words) -> a.click(button); text.text.append(words) }
        assertEquals("г. гол\nр. снег\nс. матч\nм. идея\nл. тайна", text.text.toString())

        a.click(R.id.btnParse)
        waitUntil { a.findViewById<View>(R.id.tvPreview).visibility == View.VISIBLE }
        // The л. line appears under Мысли with a lock, numbered after the plain thought.
        assertEquals(
            "🏆 Гордости:\n1. гол\n\n😊 Радости:\n1. снег\n\n📅 События:\n1. матч\n\n💭 Мысли:\n1. идея\n2. 🔒 тайна",
            a.text(R.id.tvPreview),
        )

        a.findViewById<CheckBox>(R.id.cbAllPrivate).isChecked = true
        a.click(R.id.btnSave)
        assertEquals("2024-01-05", a.followSnackbar("5 записей сохранено", "Перейти"))
        // Read under the backend's lock, since its lists change on other threads.
        val saved = synchronized(prod) { prod.entries.filter { it.userId == me } }
        assertEquals(listOf("гол", "снег", "матч", "идея", "тайна"), saved.map { it.content })
        // cbAllPrivate makes every saved entry private, not only the л. one.
        assertTrue(saved.all { it.date == "2024-01-05" && it.isPrivate })
        assertEquals("", text.text.toString())
    }

    @Test
    fun photoOfTheDayIsJpegCappedWithCaptionAndPrivacy() {
        val (_, me) = signUp()
        val day = "2024-02-20"
        val a = Robolectric.buildActivity(
            AddEntriesActivity::class.java, Intent(app, AddEntriesActivity::class.java).putExtra("date", day)
        ).setup().get()
        a.click(R.id.btnAddPhotoDay)
        val captionDialog = dialogAfter { pickPng(a, 1200, 3200) }
        // Read without waiting, so the upload must already be stored by the time the caption
        // dialog shows.
        val photo = prod.photoOf(me, day)!!
        assertTrue(isJpeg(photo.bytes))
        // The longer side is capped at 1600: 3200 is halved, so 1200×3200 becomes 600×1600.
        assertEquals(600 to 1600, sizeOf(photo.bytes))
        (captionDialog.content() as EditText).setText("горы")
        captionDialog.ok()
        waitUntil { photo.caption == "горы" }

        val privacy = dialogAfter { a.findViewById<View>(R.id.ivPhotoPreview).performLongClick() }
        val box = privacy.content() as LinearLayout
        waitUntil { (box.getChildAt(0) as EditText).text.toString() == "горы" }
        (box.getChildAt(1) as CheckBox).isChecked = true
        privacy.ok()
        waitUntil { photo.isPrivate }
        assertEquals("горы", photo.caption)

        a.click(R.id.btnSave)
        assertEquals(day, a.followSnackbar(a.getString(R.string.photo_saved), a.getString(R.string.go_to_day)))
    }
}
