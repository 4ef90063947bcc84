/*
 * Tests DiaryActivity's month grid: which days are enabled, that a tapped day opens its entry
 * list, how each month is laid out under Monday-first weekday headers, and navigation by buttons
 * and horizontal swipes. Each load rebuilds the grid with a new adapter, so the helpers read the
 * adapter's items and wait for a fresh adapter instead of sleeping.
 */
package com.obrazo.app

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.GridView
import android.widget.TextView
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DiaryTest : AppTestBase() {
    private val months = listOf(
        "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
        "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь",
    )

    private fun open() = Robolectric.buildActivity(DiaryActivity::class.java).setup().get()
        .also { a -> waitUntil { a.grid.adapter != null } }

    private val DiaryActivity.grid get() = findViewById<GridView>(R.id.gvCalendar)
    /**
     * The items are the seven weekday labels, then null for each blank cell before day 1, then one
     * LocalDate per day.
     */
    private fun DiaryActivity.cells() = grid.adapter.let { c -> (0 until c.count).map { c.getItem(it) } }
    /**
     * The day must be in the shown month; otherwise indexOf gives -1.
     */
    private fun DiaryActivity.enabled(day: LocalDate) = grid.adapter.getView(cells().indexOf(day), null, grid).isEnabled
    private fun DiaryActivity.title() = findViewById<TextView>(R.id.tvMonthYear).text.toString()
    private fun title(m: YearMonth) = "${months[m.monthValue - 1]} ${m.year}"

    /** Runs [action] and waits for the calendar it rebuilds. */
    private fun DiaryActivity.rebuilt(action: DiaryActivity.() -> Unit) {
        val old = grid.adapter
        action()
        // Compares by identity, since each rebuild installs a new adapter object.
        waitUntil { grid.adapter !== old }
    }

    private fun DiaryActivity.swipe(dx: Float) = rebuilt {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 160f + dx * i / 2, 300f, 0))
        }
    }

    @Test
    fun marksDaysWithEntriesAndOpensThem() {
        val (token, _) = signUp()
        val today = LocalDate.now()
        val earlier = today.minusMonths(1).withDayOfMonth(1)
        runBlocking {
            for (d in listOf(today, earlier)) {
                ApiClient.service.createEntries(token, CreateEntriesRequest(text = "р. солнце", date = d.toString()))
            }
        }
        val a = open()
        assertTrue(a.enabled(today))
        // Picks a day without entries that is never today: the 1st, or the 2nd when today is the
        // 1st.
        assertFalse(a.enabled(today.withDayOfMonth(if (today.dayOfMonth == 1) 2 else 1)))
        a.grid.performItemClick(null, a.cells().indexOf(today), 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(EntriesListActivity::class.java.name, next.component!!.className)
        assertEquals(today.toString(), next.getStringExtra("date"))

        a.rebuilt { findViewById<TextView>(R.id.btnPrev).performClick() }
        assertEquals(title(YearMonth.from(earlier)), a.title())
        assertTrue(a.enabled(earlier))
        assertFalse(a.enabled(earlier.plusDays(1)))
    }

    @Test
    fun monthsStartUnderTheirWeekdayAndNavigate() {
        signUp()
        val a = open()
        var month = YearMonth.now()
        // Thirteen months guarantee that the run crosses from a December into January.
        repeat(13) {
            val cells = a.cells()
            assertEquals(listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"), cells.take(7))
            // The number of blank cells equals the weekday of the 1st minus one, so a month
            // starting on Sunday (7) has six.
            assertEquals(month.atDay(1).dayOfWeek.value - 1, cells.drop(7).takeWhile { it == null }.size)
            assertEquals((1..month.lengthOfMonth()).map { month.atDay(it) }, cells.drop(7).filterNotNull())
            assertEquals(title(month), a.title())
            a.rebuilt { findViewById<TextView>(R.id.btnNext).performClick() }
            month = month.plusMonths(1)
        }
        a.rebuilt { findViewById<TextView>(R.id.btnToday).performClick() }
        assertEquals(title(YearMonth.now()), a.title())

        // A left swipe goes forward one month; two right swipes then land one month before the
        // current one.
        a.swipe(-150f)
        assertEquals(title(YearMonth.now().plusMonths(1)), a.title())
        a.swipe(150f)
        a.swipe(150f)
        assertEquals(title(YearMonth.now().minusMonths(1)), a.title())
    }
}
