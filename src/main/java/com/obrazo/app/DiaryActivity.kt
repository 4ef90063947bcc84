/*
 * Shows a month calendar grid of diary days and marks the dates that have entries. The buttons and
 * horizontal swipes all change the shared currentMonth and then call render. render updates the
 * header at once, then loads the entry dates in a coroutine and swaps in a new CalendarAdapter
 * built for currentMonth. Tapping a date cell opens EntriesListActivity with that date as an ISO
 * string.
 */
package com.obrazo.app

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityDiaryBinding
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.launch

class DiaryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDiaryBinding
    private lateinit var session: SessionStore
    /**
     * Shared by the buttons, the swipe listener, render and the adapter's lazy cell list, so it
     * must be changed before render is called.
     */
    private var currentMonth: YearMonth = YearMonth.now()
    /**
     * Holds strings in LocalDate.toString() format, because getView matches cells by
     * item.toString().
     */
    private var datesWithEntries: Set<String> = emptySet()
    private var swipeDetector: GestureDetector? = null

    private val weekDays = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        binding.btnPrev.setOnClickListener { currentMonth = currentMonth.minusMonths(1); render() }
        binding.btnNext.setOnClickListener { currentMonth = currentMonth.plusMonths(1); render() }
        binding.btnToday.setOnClickListener { currentMonth = YearMonth.now(); render() }
        binding.btnHome.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                // Clearing the task makes HomeActivity the only activity left, so Back cannot
                // return to the diary.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }

        binding.gvCalendar.setOnItemClickListener { _, _, position, _ ->
            val item = binding.gvCalendar.adapter?.getItem(position)
            // Positions 0 to 6 hold weekday header strings and blank cells hold null, so only real
            // dates open a day.
            if (item is LocalDate) openDay(item)
        }

        setupSwipeNavigation()
        render()
    }

    private fun setupSwipeNavigation() {
        swipeDetector = GestureDetector(this, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent) = false
            override fun onShowPress(e: MotionEvent) {}
            override fun onSingleTapUp(e: MotionEvent): Boolean = false
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dX: Float, dY: Float) = false
            override fun onLongPress(e: MotionEvent) {}
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, vX: Float, vY: Float): Boolean {
                // If the start event is missing, the start is taken as x = 0.
                val dx = e2.x - (e1?.x ?: 0f)
                // A fling counts only if it covers more than 120 px horizontally at more than 200
                // px/s. Swiping left (dx < 0) moves to the next month, and swiping right moves to
                // the previous one.
                if (kotlin.math.abs(dx) > 120 && kotlin.math.abs(vX) > 200) {
                    currentMonth = if (dx < 0) currentMonth.plusMonths(1) else currentMonth.minusMonths(1)
                    render()
                    return true
                }
                return false
            }
        })
    }

    // Передаём все touch-события в GestureDetector, не консумим их
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector's result is ignored and every event still goes to super, so grid taps and
        // buttons keep working while swipes are watched.
        swipeDetector?.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun render() {
        binding.tvMonthYear.text = (currentMonth.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale("ru"))
            + " ${currentMonth.year}").replaceFirstChar { it.uppercaseChar() }
        binding.btnToday.text = getString(R.string.today) + " ${LocalDate.now().dayOfMonth}"

        lifecycleScope.launch {
            // With no token the adapter is not replaced, so the grid keeps showing the previous
            // month, or stays empty on the first render.
            val token = session.currentToken() ?: return@launch
            val response = ApiClient.service.getDates(token)
            // On a failed response the previous set of dates is kept, but the grid is still
            // rebuilt for the new month.
            if (response.isSuccessful) datesWithEntries = response.body()?.toSet() ?: emptySet()
            binding.gvCalendar.adapter = CalendarAdapter(datesWithEntries)
        }
    }

    private fun openDay(date: LocalDate) {
        startActivity(Intent(this, EntriesListActivity::class.java).apply {
            putExtra("date", date.toString())
        })
    }

    inner class CalendarAdapter(private val entries: Set<String>) : BaseAdapter() {
        // Строим весь список один раз — избегаем пересоздания в getCount/getItem
        private val dayCells: List<Any?> by lazy {
            // DayOfWeek runs from Monday = 1 to Sunday = 7, so % 7 turns Sunday into 0. For a
            // month that starts on a Wednesday: 3 gives (3 + 6) % 7 = 2 leading blanks.
            val firstDayOfWeek = currentMonth.atDay(1).dayOfWeek.value % 7
            val daysInMonth = currentMonth.lengthOfMonth()
            buildList {
                // The seven header labels come first, so every date cell is shifted by 7 plus the
                // number of blanks.
                addAll(weekDays)
                // Неделя начинается с понедельника: воскресенье (0) даёт 6 пустых ячеек
                repeat((firstDayOfWeek + 6) % 7) { add(null) }
                for (d in 1..daysInMonth) add(currentMonth.atDay(d))
            }
        }

        override fun getCount() = dayCells.size
        override fun getItem(position: Int): Any? = dayCells[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled TextView when one is given, so every branch below must reset the
            // text, colour, background and enabled state.
            val tv = (convertView as? TextView) ?: TextView(this@DiaryActivity).apply {
                gravity = android.view.Gravity.CENTER
                textSize = 16f
                setPadding(4, 12, 4, 12)
            }

            val item = getItem(position)
            when (item) {
                null -> {
                    tv.text = ""
                    tv.setBackgroundColor(0)
                    tv.isEnabled = false
                }
                is String -> {
                    tv.text = item
                    tv.setTextColor(ContextCompat.getColor(this@DiaryActivity, R.color.calendar_day_muted))
                    tv.setBackgroundColor(0)
                    tv.isEnabled = false
                }
                is LocalDate -> {
                    tv.text = item.dayOfMonth.toString()
                    val hasEntry = entries.contains(item.toString())
                    val isToday  = item == LocalDate.now()
                    // Only days with entries are enabled. Other days keep their colouring but are
                    // shown as inactive.
                    tv.isEnabled = hasEntry
                    when {
                        hasEntry -> {
                            // фиолетовый фон, белый текст
                            tv.setTextColor(android.graphics.Color.WHITE)
                            tv.setBackgroundColor(ContextCompat.getColor(this@DiaryActivity, R.color.pj_primary))
                            // если сегодня — отдельный фон для текущего дня
                            if (isToday) {
                                // Replaces the colour background set just before this line, so
                                // today's cell uses the drawable instead.
                                tv.setBackgroundResource(R.drawable.bg_calendar_today_has)
                            }
                        }
                        isToday -> {
                            // A fixed, opaque green text colour given as an ARGB value, used for
                            // today when it has no entry.
                            tv.setTextColor(0xFF2E7D32.toInt())
                            tv.setBackgroundResource(R.drawable.bg_calendar_today)
                        }
                        else -> {
                            tv.setTextColor(ContextCompat.getColor(this@DiaryActivity, R.color.calendar_day_text))
                            tv.setBackgroundColor(0)
                        }
                    }
                }
            }
            return tv
        }
    }
}
