/*
 * Drives PhotoViewerActivity through synthetic touch events and checks its photo, caption and
 * PhotoCache. The event helper builds multi-finger MotionEvents, and tap and pinch replay short
 * gestures on the view and then run the main looper on. One test loads the caller's own photo,
 * which is cached and shown again after the backend loses it. One test gets a reply cut off midway
 * and expects a toast. One test loads a friend's photo, which must leave the caller's cache alone.
 */
package com.obrazo.app

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.obrazo.app.data.PhotoCache
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubBackend

class PhotoViewerTest : AppTestBase() {
    private val day = "2024-05-01"

    private fun open(friendId: Int = 0) = Robolectric.buildActivity(
        PhotoViewerActivity::class.java,
        Intent(app, PhotoViewerActivity::class.java).putExtra("date", day).putExtra("friend_id", friendId),
    ).setup().get()

    private val PhotoViewerActivity.photo get() = findViewById<ZoomImageView>(R.id.ivFullPhoto)
    private val PhotoViewerActivity.caption get() = findViewById<TextView>(R.id.tvCaption)
    private fun PhotoViewerActivity.captionShown() = caption.visibility == View.VISIBLE

    /**
     * Builds a touchscreen event with one finger per value in xs, with finger ids 0, 1, … in
     * order, all at height y. down is the gesture's start time and t is this event's time.
     */
    private fun event(down: Long, t: Long, action: Int, vararg xs: Float, y: Float = 200f): MotionEvent {
        val props = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; this.y = y; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(down, t, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
    }

    private fun View.tap() {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 100f))
        dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, 100f))
        // Down and up are 50 ms apart at one spot. The looper then runs 500 ms on, so any tap
        // handling posted with a delay has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Two fingers about the view's centre, their distance going from [from] to [to]. */
    private fun View.pinch(from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        val c = width / 2f
        // ACTION_POINTER_INDEX_SHIFT moves a pointer index into the action bits, so OR-ing this
        // value says the pointer going down or up is index 1.
        val second = MotionEvent.ACTION_POINTER_INDEX_SHIFT.let { 1 shl it }
        dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, c - from / 2))
        dispatchTouchEvent(event(t, t, MotionEvent.ACTION_POINTER_DOWN or second, c - from / 2, c + from / 2))
        for (i in 1..6) {
            // Six moves spread the distance evenly. For 200 to 300, i = 3 gives a span of 250,
            // with the fingers at c − 125 and c + 125.
            val span = from + (to - from) * i / 6
            dispatchTouchEvent(event(t, t + i * 10, MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2))
        }
        dispatchTouchEvent(event(t, t + 70, MotionEvent.ACTION_POINTER_UP or second, c - to / 2, c + to / 2))
        dispatchTouchEvent(event(t, t + 80, MotionEvent.ACTION_UP, c - to / 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun ownPhotoIsCachedAndItsCaptionFollowsTapsAndZoom() {
        val (_, me) = signUp()
        val bytes = image(200, 100)
        synchronized(prod) { prod.photos += StubBackend.Photo(me, day, bytes, false, "Закат") }
        val a = open()
        waitUntil { a.photo.drawable != null && a.captionShown() }
        assertEquals("Закат", a.caption.text.toString())
        // The downloaded bytes are kept under the day's key, byte for byte.
        assertArrayEquals(bytes, PhotoCache.get(app, day))

        a.photo.tap()
        assertEquals(false, a.captionShown())
        a.photo.tap()
        assertEquals(true, a.captionShown())
        // Spreading the fingers hides the caption, and pinching back below the starting span shows
        // it again.
        a.photo.pinch(200f, 300f)
        assertEquals(false, a.captionShown())
        a.photo.pinch(300f, 180f)
        assertEquals(true, a.captionShown())

        synchronized(prod) { prod.photos.removeIf { it.userId == me } }
        // With the backend's copy gone, a reopened viewer still shows the 200-pixel-wide image, so
        // it came from the cache.
        assertEquals(200, open().photo.bitmap()?.width)
    }

    @Test
    fun aDownloadCutOffMidwaySaysThereIsNoPhoto() {
        signUp()
        // The prod API points at a server whose body stops long before its stated length. The test
        // waits for the progress view to hide before checking the toast.
        val a = withProdAt(rawServer(CUT_OFF)) {
            open().also { waitUntil { it.findViewById<View>(R.id.progress).visibility == View.GONE } }
        }
        assertEquals(app.getString(R.string.no_photo_to_show), ShadowToast.getTextOfLatestToast())
        assertNull(a.photo.drawable)
    }

    @Test
    fun friendsPhotoIsDownloadedAndNeverCached() {
        val (_, me) = signUp()
        val (_, friend) = signUp("friend", keep = false)
        synchronized(prod) {
            prod.friendships += setOf(me, friend)
            prod.photos += StubBackend.Photo(friend, day, image(120, 90), false, "Море")
        }
        val own = image(10, 10)
        PhotoCache.put(app, day, own)
        val a = open(friend)
        waitUntil { a.photo.bitmap()?.width == 120 && a.captionShown() }
        assertEquals("Море", a.caption.text.toString())
        // The friend's photo for the same day does not replace the caller's cached one.
        assertArrayEquals(own, PhotoCache.get(app, day))
    }
}
