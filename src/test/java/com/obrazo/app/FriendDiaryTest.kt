/*
 * Drives the friend diary screen against the backend the tests share as prod. A friend's entries
 * and a photo are seeded for days in last month, and the screen is opened on one of those days.
 * The test then checks the title, the listed entries and the days marked in the calendar. It also
 * checks that tapping the photo opens the viewer, and it switches days, pages months and jumps to
 * today. The helper extensions read the rendered views, not the screen's data, so they check
 * exactly what the user would see.
 */
package com.obrazo.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.YearMonth
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StubBackend

class FriendDiaryTest : AppTestBase() {
    /**
     * Flattens one level of nesting: a child that is a ViewGroup contributes its own children, and
     * any other child counts as itself. Every resulting view is then cast to TextView, so a
     * non-text child would fail the cast.
     */
    private fun FriendDiaryActivity.texts(id: Int): List<TextView> =
        findViewById<ViewGroup>(id).children.flatMap { (it as? ViewGroup)?.children ?: sequenceOf(it) }
            .map { it as TextView }.toList()
    private fun FriendDiaryActivity.entries() = texts(R.id.llEntries).map { it.text.toString() }
    private fun FriendDiaryActivity.days() =
        texts(R.id.llCalendar).filter { it.text.isNotEmpty() && it.text.all(Char::isDigit) }
    /**
     * A day counts as marked when its cell is enabled, so unmarked days are the disabled ones.
     */
    private fun FriendDiaryActivity.marked() = days().filter { it.isEnabled }.map { it.text.toString() }

    @Test
    fun showsFriendsMarkedDaysPublicEntriesAndPhoto() {
        val (_, myId) = signUp()
        val (friend, friendId) = signUp("Борис", keep = false)
        // Last month keeps both seeded days, 10 and 20, out of the current month, which the paging
        // and today checks below rely on.
        val month = YearMonth.now().minusMonths(1)
        val day = month.atDay(10).toString()
        runBlocking {
            val api = ApiClient.service
            api.createEntries(friend, CreateEntriesRequest("р. Солнце\nл. м. Секрет", date = day))
            api.createEntries(friend, CreateEntriesRequest("г. Марафон", date = month.atDay(20).toString()))
        }
        val jpeg = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        // The friendship is an unordered set of the two ids. The photo is attached to the friend
        // on day 10 only.
        synchronized(prod) {
            prod.friendships += setOf(myId, friendId)
            prod.photos += StubBackend.Photo(friendId, day, jpeg.toByteArray(), false, null)
        }
        val intent = Intent(app, FriendDiaryActivity::class.java)
            .putExtra("friend_id", friendId).putExtra("friend_name", "Борис").putExtra("date", day)
        val screen = Robolectric.buildActivity(FriendDiaryActivity::class.java, intent).setup().get()
        val photo = screen.findViewById<View>(R.id.ivFriendPhoto)
        // Waits for the photo, the entries and the month marks together, since each arrives on its
        // own.
        waitUntil { photo.visibility == View.VISIBLE && screen.entries().any() && screen.marked().any() }
        assertEquals("Борис", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Only the р. line is listed, under its heading and numbered from 1; the л. м. line
        // written on the same day does not appear for the friend.
        assertEquals(listOf("\uD83D\uDE0A Радости", "1. Солнце"), screen.entries())
        assertEquals(listOf("10", "20"), screen.marked())

        photo.performClick()
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(PhotoViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(friendId, viewer.getIntExtra("friend_id", 0))
        assertEquals(day, viewer.getStringExtra("date"))

        // Picking day 20 must reload the entries for that date and hide the photo, which exists
        // only for day 10.
        screen.days().first { it.text == "20" }.performClick()
        waitUntil { screen.entries() == listOf("\uD83C\uDFC6 Гордости", "1. Марафон") }
        assertEquals(View.GONE, photo.visibility)

        screen.findViewById<View>(R.id.btnNext).performClick()
        // The next month is the current one. Its cell count equals its length, e.g. 30 for a
        // 30-day month, and nothing is marked because both entries are in last month.
        assertEquals(month.plusMonths(1).lengthOfMonth(), screen.days().size)
        assertEquals(emptyList<String>(), screen.marked())
        screen.findViewById<View>(R.id.btnPrev).performClick()
        // Paging back shows the marks again, so they follow the month on display.
        assertEquals(listOf("10", "20"), screen.marked())

        // Today has no entries, so the empty message is shown and the entry list is cleared.
        screen.findViewById<View>(R.id.btnToday).performClick()
        val empty = screen.findViewById<TextView>(R.id.tvEmpty)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.friend_no_entries), empty.text.toString())
        assertEquals(emptyList<String>(), screen.entries())
    }
}
