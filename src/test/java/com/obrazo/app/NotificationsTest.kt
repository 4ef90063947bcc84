/*
 * Runs NotificationsActivity against the backend held in prod, putting notifications straight into
 * its list and reading that list back to see what the screen deleted. Rows come from calling the
 * adapter's getView, either fresh or with an old row to reuse, so binding can be checked without
 * scrolling. Each test waits on the adapter's count before touching rows, since loading is
 * asynchronous.
 */
package com.obrazo.app

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.NotificationItem
import com.obrazo.app.data.SessionStore
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubBackend

class NotificationsTest : AppTestBase() {
    private fun open() = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
    private fun NotificationsActivity.list() = findViewById<ListView>(R.id.lvNotifications)
    /**
     * A null old view makes the adapter build a new row on each call.
     */
    private fun NotificationsActivity.row(i: Int): View = list().adapter.getView(i, null, list())
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Bypasses the HTTP API. Ids from 900_001 stay clear of those the backend counts up from 1.
     */
    private fun add(userId: Int, id: Int, created: String? = null, image: String? = null, type: String = "x") {
        val item = NotificationItem(id, type, "m$id", null, created, image)
        // The backend serves each request under the lock on itself, so taking this lock keeps
        // requests from reading the list mid-change.
        synchronized(prod) { prod.notifications += StubBackend.Notification(userId, item) }
    }
    private fun held(userId: Int) =
        synchronized(prod) { prod.notifications.filter { it.userId == userId }.map { it.item.id } }

    @Test
    fun listsWithoutRemindersAndOpensFriendDiary() {
        val (_, myId) = signUp()
        val (friend, friendId) = signUp("Борис", keep = false)
        synchronized(prod) { prod.friendships += setOf(myId, friendId) }
        val day = LocalDate.now().minusDays(3).toString()
        // The "р." marker files the line as a joy. The friend's shared entry then gives the caller
        // a friend_activity notification for that day, worded with records(1) = "запись".
        runBlocking { ApiClient.service.createEntries(friend, CreateEntriesRequest("р. Солнце", date = day)) }
        add(myId, 900_001, type = "reminder")
        val screen = open()
        // Two notifications are held but only one row shows, because the screen leaves out the
        // reminder.
        waitUntil { screen.list().adapter?.count == 1 }
        val row = screen.row(0)
        assertEquals("Борис добавил(а) 1 запись", row.text(R.id.tvMessage))
        assertEquals(View.GONE, row.findViewById<View>(R.id.ivPhoto).visibility)

        row.performClick()
        val id = held(myId).first { it != 900_001 }
        waitUntil { runBlocking { SessionStore(app).readNotificationIdsNow() } == setOf("$id") }
        val diary = shadowOf(screen).nextStartedActivity
        assertEquals(FriendDiaryActivity::class.java.name, diary.component!!.className)
        // The diary opens at the notification's author and entry date.
        assertEquals(friendId, diary.getIntExtra("friend_id", 0))
        assertEquals(day, diary.getStringExtra("date"))

        screen.findViewById<View>(R.id.btnPushSettings).performClick()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(PushSettingsActivity::class.java.name, settings.component!!.className)
    }

    @Test
    fun deleteOnLongPressThenClearReadOnesElseAll() {
        val (_, myId) = signUp()
        (1..3).forEach { add(myId, 900_000 + it) }
        val screen = open()
        waitUntil { screen.list().adapter?.count == 3 }
        // The list is newest first by id, so row 0 is 900_003, and a long press deletes it on the
        // backend.
        screen.row(0).performLongClick()
        waitUntil { screen.list().adapter?.count == 2 }
        assertEquals(listOf(900_001, 900_002), held(myId))

        // 900_002 is now read, so clear deletes only the read ones. Pressed again with none read,
        // it deletes all.
        screen.row(0).performClick()
        screen.findViewById<View>(R.id.btnClear).performClick()
        waitUntil { screen.list().adapter?.count == 1 }
        assertEquals(listOf(900_001), held(myId))

        screen.findViewById<View>(R.id.btnClear).performClick()
        waitUntil { screen.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals(emptyList<Int>(), held(myId))
    }

    @Test
    fun aReusedRowShowsOnlyItsOwnItemsPhoto() {
        val (_, myId) = signUp()
        val today = LocalDate.now()
        synchronized(prod) { prod.photos += StubBackend.Photo(myId, "$today", image(20, 20), false, null) }
        add(myId, 900_001, image = "/photos?date=$today")
        add(myId, 900_002, image = "/photos?date=${today.minusDays(1)}")
        add(myId, 900_003, image = rawServer(CUT_OFF) + "photo")
        val screen = open()
        waitUntil { screen.list().adapter?.count == 3 }
        val adapter = screen.list().adapter
        fun show(id: Int, row: View?) =
            adapter.getView((0 until adapter.count).first { (adapter.getItem(it) as NotificationItem).id == id }, row, screen.list())
        val row = show(900_001, null)
        val photo = row.findViewById<ImageView>(R.id.ivPhoto)
        waitUntil { photo.drawable != null }
        show(900_002, row)
        idleFor(300)
        assertNull(photo.drawable)

        // The stand-in answers nothing while the test holds it, so the first photo comes late.
        synchronized(prod) {
            // This load waits on the lock held here, so its answer arrives after the row is
            // rebound to 900_003.
            show(900_001, row)
            show(900_003, row)
            idleFor(300)
        }
        idleFor(500)
        // The late 900_001 photo must not land in the row now bound to 900_003, whose own download
        // breaks off.
        assertNull(photo.drawable)
    }

    @Test
    fun timeLabelsAndThumbnails() {
        val (_, myId) = signUp()
        val today = LocalDate.now()
        add(myId, 900_001, "$today 09:05:00", image = "/photos?date=$today")
        add(myId, 900_002, "${today.minusDays(1)} 23:59:59")
        add(myId, 900_003, "2024-03-05 10:00:00")
        add(myId, 900_004, "вчера вечером")
        val screen = open()
        waitUntil { screen.list().adapter?.count == 4 }
        val rows = (0..3).map { screen.row(it) }
        // Rows run from 900_004 down to 900_001. Text that is not a timestamp stays as it is, an
        // older day shows day.month and time, then come the yesterday and today labels.
        assertEquals(
            listOf("вчера вечером", "05.03 10:00", "Вчера 23:59", "Сегодня 09:05"),
            rows.map { it.text(R.id.tvTime) },
        )
        // Only 900_001 has an image URL.
        assertEquals(
            listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE),
            rows.map { it.findViewById<View>(R.id.ivPhoto).visibility },
        )
    }
}
