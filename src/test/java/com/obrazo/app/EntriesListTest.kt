/*
 * The helpers below build test images in memory, answer a pending image pick with a PNG file, find
 * a user's photo on the StubBackend under its lock, wait for a new AlertDialog, and collect
 * TextViews depth-first. The EntriesListActivity tests use them to check the day's entries grouped
 * by category with editing, privacy and deletion; the day photo taken from PhotoCache before the
 * backend; replies that arrive after the day has changed; and the resizing of uploads.
 */
package com.obrazo.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.PhotoCache
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.StubBackend

// Helpers shared by the tests of the day's photo (here, AddEntriesTest, PhotoViewerTest).

internal fun image(w: Int, h: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): ByteArray =
    ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        .toByteArray()

internal fun sizeOf(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { it.width to it.height }

/**
 * A JPEG stream begins with the bytes FF D8.
 */
internal fun isJpeg(bytes: ByteArray) = bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()

/** Answers the picker that [activity] started with a PNG of [w]×[h] from a file. */
internal fun pickPng(activity: Activity, w: Int, h: Int) {
    val file = File.createTempFile("pick", ".png").apply { deleteOnExit(); writeBytes(image(w, h, Bitmap.CompressFormat.PNG)) }
    val shadow = shadowOf(activity)
    // Answers the intent the activity last started for a result, with RESULT_OK and the file's
    // Uri; the activity must have started one first.
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/**
 * Locked on the backend, whose lists change on its own threads; gives null if that user has no
 * photo on that date.
 */
internal fun StubBackend.photoOf(userId: Int, date: String) =
    synchronized(this) { photos.firstOrNull { it.userId == userId && it.date == date } }

/** Runs [action] and waits for the dialog it opens. */
internal fun AppTestBase.dialogAfter(action: () -> Unit): AlertDialog {
    val old = ShadowAlertDialog.getLatestAlertDialog()
    action()
    // Comparing identity against the dialog seen before the action tells a new dialog apart from
    // the last one.
    waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== old }
    return ShadowAlertDialog.getLatestAlertDialog()
}

internal fun AlertDialog.content(): View = shadowOf(this).view
internal fun AlertDialog.ok() = getButton(AlertDialog.BUTTON_POSITIVE).performClick()

/**
 * Walks depth-first in child order, so headings and entries come out as they appear on screen;
 * buttons count too, being TextViews.
 */
internal fun View.textViews(): List<TextView> = when (this) {
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textViews() }
    is TextView -> listOf(this)
    else -> emptyList()
}

internal fun ImageView.bitmap() = (drawable as? BitmapDrawable)?.bitmap

class EntriesListTest : AppTestBase() {
    private val day = "2024-03-10"

    private fun open() = Robolectric.buildActivity(
        EntriesListActivity::class.java, Intent(app, EntriesListActivity::class.java).putExtra("date", day)
    ).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.rows() = findViewById<LinearLayout>(R.id.llEntries).textViews()
    private fun Activity.lines() = rows().map { it.text.toString() }
    private fun Activity.row(text: String) = rows().first { it.text.toString() == text }
    private fun Activity.photo() = findViewById<ImageView>(R.id.ivPhotoDay).bitmap()
    private fun Activity.isEmptyShown() = findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE

    @Test
    fun showsTheDayByCategoryEditsMakesPrivateAndDeletes() {
        val (token, me) = signUp()
        runBlocking {
            // Entries are sent in the order thought, pride, joy; the screen is expected to order
            // them pride, joy, thought and to leave out the empty События section.
            ApiClient.service.createEntries(token, CreateEntriesRequest(text = "м. мысль\nг. гордость\nр. радость", date = day))
        }
        val a = open()
        val all = listOf("🏆 Гордости", "1. гордость", "😊 Радости", "1. радость", "💭 Мысли", "1. мысль")
        waitUntil { a.lines() == all && !a.isEmptyShown() }
        a.click(R.id.btnNextDay)
        waitUntil { a.lines().isEmpty() && a.isEmptyShown() }
        assertEquals("Записи за 2024-03-11", a.findViewById<TextView>(R.id.tvDateTitle).text.toString())
        a.click(R.id.btnPrevDay)
        waitUntil { a.lines() == all }

        // A reference to the backend's entry object, which later edits change in place.
        val joy = prod.entries.first { it.userId == me && it.content == "радость" }
        dialogAfter { a.row("1. радость").performClick() }.apply {
            (content() as EditText).setText("большая радость")
            ok()
        }
        waitUntil { "1. большая радость" in a.lines() }
        assertEquals("большая радость", joy.content)

        // In the long-click menu, item 0 makes the entry private and item 1 asks to delete it,
        // which the dialog's OK confirms.
        shadowOf(dialogAfter { a.row("1. большая радость").performLongClick() }).clickOnItem(0)
        waitUntil { "1. большая радость 🔒" in a.lines() }
        assertEquals(true, joy.isPrivate)

        val actions = dialogAfter { a.row("1. большая радость 🔒").performLongClick() }
        dialogAfter { shadowOf(actions).clickOnItem(1) }.ok()
        // Removing the only joy drops its heading too, leaving four of the six lines.
        waitUntil { a.lines().size == 4 }
        assertEquals(listOf("гордость", "мысль"), synchronized(prod) { prod.entries.filter { it.userId == me }.map { it.content }.sorted() })

        a.click(R.id.btnAddEntries)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(AddEntriesActivity::class.java.name, next.component!!.className)
        assertEquals(day, next.getStringExtra("date"))
    }

    @Test
    fun dayPhotoComesFromTheCacheElseIsDownloadedCachedAndOpens() {
        val (_, me) = signUp()
        val bytes = image(40, 30)
        synchronized(prod) {
            // Both days have 40-pixel-wide photos on the backend, but 2024-03-11 also has a
            // 10-pixel one in PhotoCache, so the width shown tells which source was used.
            prod.photos += StubBackend.Photo(me, day, bytes, false, "море")
            prod.photos += StubBackend.Photo(me, "2024-03-11", image(40, 30), false, null)
        }
        PhotoCache.put(app, "2024-03-11", image(10, 10))
        val a = open()
        waitUntil { a.photo()?.width == 40 }
        assertArrayEquals(bytes, PhotoCache.get(app, day))

        a.click(R.id.btnNextDay)
        waitUntil { a.isEmptyShown() }
        // For the next day the cached copy wins over the backend.
        assertEquals(10, a.photo()?.width)
        a.click(R.id.btnPrevDay)

        a.click(R.id.ivPhotoDay)
        val viewer = shadowOf(a).nextStartedActivity
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(day, viewer.getStringExtra("date"))

        val privacy = dialogAfter { a.findViewById<View>(R.id.ivPhotoDay).performLongClick() }
        val box = privacy.content() as LinearLayout
        val caption = box.getChildAt(0) as EditText
        waitUntil { caption.text.toString() == "море" }
        (box.getChildAt(1) as CheckBox).isChecked = true
        caption.setText("тихое море")
        privacy.ok()
        waitUntil { prod.photoOf(me, day)!!.caption == "тихое море" }
        assertEquals(true, prod.photoOf(me, day)!!.isPrivate)
    }

    @Test
    fun lateRepliesKeepToTheirDayAndNeverOverwriteThePhotosCaption() {
        val (_, me) = signUp()
        val next = "2024-03-11"
        val photo = StubBackend.Photo(me, day, image(40, 30), true, "море")
        synchronized(prod) { prod.photos += photo }
        // The stand-in answers nothing while the test holds it, so the day changes mid-download.
        val a = synchronized(prod) { open().also { idleFor(300); it.click(R.id.btnNextDay) } }
        // Once the lock is released, the first day's download still finishes and is cached under
        // its own date.
        waitUntil { PhotoCache.get(app, day) != null }
        idleFor(300)
        // That reply is neither cached for the new day nor shown on it.
        assertNull(PhotoCache.get(app, next))
        assertNull(a.photo())

        a.click(R.id.btnPrevDay)
        // Checked without waiting: returning to the first day shows its photo from the cache
        // filled above.
        assertEquals(40, a.photo()?.width)
        synchronized(prod) {
            // OK is pressed while the backend is held and cannot answer; afterwards the stored
            // caption and privacy must be unchanged.
            dialogAfter { a.findViewById<View>(R.id.ivPhotoDay).performLongClick() }.ok()
            idleFor(300)
        }
        idleFor(500)
        assertEquals("море" to true, synchronized(prod) { photo.caption to photo.isPrivate })
    }

    @Test
    fun uploadsThePickedImageAsJpegCappedAt1600WithCaption() {
        val (_, me) = signUp()
        val a = open()
        a.click(R.id.btnUploadPhoto)
        val captionDialog = dialogAfter { pickPng(a, 2000, 1000) }
        val photo = prod.photoOf(me, day)!!
        assertEquals(true, isJpeg(photo.bytes))
        // 2000×1000 scaled by 1600/2000 = 0.8 gives 1600×800.
        assertEquals(1600 to 800, sizeOf(photo.bytes))
        (captionDialog.content() as EditText).setText("закат")
        captionDialog.ok()
        waitUntil { photo.caption == "закат" }

        a.click(R.id.btnUploadPhoto)
        // A second pick replaces the stored photo with a new object; at 300×200 it is below the
        // cap and keeps its size.
        pickPng(a, 300, 200)
        waitUntil { prod.photoOf(me, day) !== photo }
        assertEquals(300 to 200, sizeOf(prod.photoOf(me, day)!!.bytes))
    }
}
