/*
 * Shows a month grid for one friend, marks the days the server lists as dated, and for a chosen
 * day fetches that friend's entries and photo. onCreate reads the friend id and an optional ISO
 * date from the intent, draws the grid at once with no marked days, then loadDates fetches the
 * dated days and redraws. selectDay sets selectedDate and launches loadEntries and loadPhoto,
 * which both read it inside lifecycleScope coroutines. The month buttons change currentMonth and
 * redraw without touching the chosen day. Every request needs a session token and is quietly
 * skipped without one.
 */
package com.obrazo.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityFriendDiaryBinding
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A friend's read-only diary: the month with the friend's dated days, and the chosen day's public
 * entries and photo. The friend's photo is never cached.
 */
class FriendDiaryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFriendDiaryBinding
    private lateinit var session: SessionStore
    /**
     * Stays 0 when the intent has no "friend_id" extra, and that 0 is still sent with every
     * request.
     */
    private var friendId = 0
    private var selectedDate: LocalDate = LocalDate.now()
    private var currentMonth: YearMonth = YearMonth.now()
    /**
     * Dates in the yyyy-MM-dd form that LocalDate.toString gives. Empty until loadDates succeeds,
     * so the first drawing has no selectable day.
     */
    private var datesWithEntries: Set<String> = emptySet()

    /**
     * Column headers, Monday first, which the blank count in renderCalendar relies on.
     */
    private val weekDays = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFriendDiaryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        friendId = intent.getIntExtra("friend_id", 0)
        // NotificationsActivity passes an empty name.
        binding.tvTitle.text = intent.getStringExtra("friend_name").orEmpty().ifEmpty { "Дневник друга" }
        intent.getStringExtra("date")?.let {
            // An unparseable "date" extra is ignored and the screen stays on today.
            try { selectedDate = LocalDate.parse(it) } catch (_: Exception) {}
        }
        // The grid opens on the month of the passed date, or of today.
        currentMonth = YearMonth.from(selectedDate)
        // Set once here; loadEntries only toggles its visibility.
        binding.tvEmpty.setText(R.string.friend_no_entries)

        // Paging months only redraws the grid; the chosen day and its entries and photo stay as
        // they are.
        binding.btnPrev.setOnClickListener { currentMonth = currentMonth.minusMonths(1); renderCalendar() }
        binding.btnNext.setOnClickListener { currentMonth = currentMonth.plusMonths(1); renderCalendar() }
        // selectDay is called directly, so today loads even when it has no entries and its cell
        // cannot be tapped.
        binding.btnToday.setOnClickListener {
            currentMonth = YearMonth.now()
            renderCalendar()
            selectDay(LocalDate.now())
        }
        binding.btnHome.setOnClickListener {
            // Clearing the task leaves home as the only screen, so Back does not return here.
            startActivity(Intent(this, HomeActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        binding.ivFriendPhoto.setOnClickListener {
            // The photo view is visible only once a photo has decoded, so this opens the viewer
            // for the friend and the chosen day in ISO form.
            startActivity(Intent(this, PhotoViewerActivity::class.java)
                .putExtra("friend_id", friendId)
                .putExtra("date", selectedDate.toString()))
        }

        // Drawing before loadDates shows the grid at once; loadDates redraws when its answer
        // arrives, and selectDay loads the opening day whether or not it is dated.
        renderCalendar()
        loadDates()
        selectDay(selectedDate)
    }

    private fun loadDates() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val response = ApiClient.service.getFriendDates(token, friendId)
            // A failed request, including a network failure that ApiClient turns into status 0,
            // leaves the grid unmarked with no message.
            if (response.isSuccessful) {
                // A missing body counts as no dated days.
                datesWithEntries = response.body()?.toSet() ?: emptySet()
                renderCalendar()
            }
        }
    }

    private fun renderCalendar() {
        binding.tvMonthYear.text = (currentMonth.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale("ru"))
            + " ${currentMonth.year}").replaceFirstChar { it.uppercaseChar() }
        // The Today button shows the current day number, refreshed on every redraw.
        binding.btnToday.text = getString(R.string.today) + " ${LocalDate.now().dayOfMonth}"

        // Monday..Sunday are 1..7, so this maps Sunday to 0; the week starts on Monday, as in
        // DiaryActivity.
        val firstDayOfWeek = currentMonth.atDay(1).dayOfWeek.value % 7
        // The flat list holds the seven header strings, then null blanks before day 1, then one
        // LocalDate per day; dayCell tells them apart by type.
        val cells = buildList<Any?> {
            addAll(weekDays)
            // This is the count of days before Monday: a month starting on Wednesday gives (3 + 6)
            // % 7 = 2 blanks, one starting on Monday gives 0, one starting on Sunday gives 6.
            repeat((firstDayOfWeek + 6) % 7) { add(null) }
            for (d in 1..currentMonth.lengthOfMonth()) add(currentMonth.atDay(d))
        }
        binding.llCalendar.removeAllViews()
        // The first chunk is the header row. A 31-day month starting on Sunday has 6 + 31 = 37
        // cells, so five full weeks and a last week of 2 that gets 5 blank cells.
        for (week in cells.chunked(7)) {
            val row = LinearLayout(this)
            // The last week is padded with blanks so its cells keep the same width.
            for (item in week + arrayOfNulls<Any>(7 - week.size)) {
                // Zero width with weight 1 splits each row into seven equal columns.
                row.addView(dayCell(item), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            binding.llCalendar.addView(row)
        }
    }

    private fun dayCell(item: Any?): TextView = TextView(this).apply {
        gravity = Gravity.CENTER
        textSize = 16f
        setPadding(4, 12, 4, 12)
        // Disabled by default, so headers and the null blanks never take clicks.
        isEnabled = false
        when (item) {
            is String -> {
                text = item
                setTextColor(ContextCompat.getColor(this@FriendDiaryActivity, R.color.calendar_day_muted))
            }
            is LocalDate -> {
                text = item.dayOfMonth.toString()
                // Matched by ISO string against the set from loadDates.
                val hasEntry = item.toString() in datesWithEntries
                val isToday = item == LocalDate.now()
                // Only days that have entries can be chosen.
                isEnabled = hasEntry
                // Having entries wins over being today; a dated today gets its own background, an
                // undated today only the today marking.
                when {
                    hasEntry -> {
                        setTextColor(android.graphics.Color.WHITE)
                        if (isToday) setBackgroundResource(R.drawable.bg_calendar_today_has)
                        else setBackgroundColor(ContextCompat.getColor(this@FriendDiaryActivity, R.color.pj_primary))
                        setOnClickListener { selectDay(item) }
                    }
                    isToday -> {
                        setTextColor(0xFF2E7D32.toInt())
                        setBackgroundResource(R.drawable.bg_calendar_today)
                    }
                    else -> setTextColor(ContextCompat.getColor(this@FriendDiaryActivity, R.color.calendar_day_text))
                }
            }
        }
    }

    private fun selectDay(date: LocalDate) {
        // No check that the date is dated; the callers are onCreate, the Today button and dated
        // cells.
        selectedDate = date
        // Both loads run at once and may finish in either order.
        loadEntries()
        loadPhoto()
    }

    private fun loadEntries() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getFriendEntries(token, friendId, selectedDate.toString())
            // On failure, a network failure with status 0 from ApiClient included, the previous
            // day's entries and empty label stay, since clearing comes after this check.
            if (!resp.isSuccessful) {
                Toast.makeText(this@FriendDiaryActivity, "Не удалось загрузить", Toast.LENGTH_LONG).show()
                return@launch
            }
            // A null body counts as four empty lists, so the empty label shows.
            val body = resp.body()
            binding.llEntries.removeAllViews()
            var hasAny = false
            // The sections appear in this fixed order, and one with no items is left out along
            // with its header.
            for ((title, items) in listOf(
                "\uD83C\uDFC6 Гордости" to (body?.pride ?: emptyList()),
                "\uD83D\uDE0A Радости" to (body?.joy ?: emptyList()),
                "\uD83D\uDCC5 События" to (body?.event ?: emptyList()),
                "\uD83D\uDCAD Мысли" to (body?.thought ?: emptyList())
            )) {
                if (items.isEmpty()) continue
                hasAny = true
                // Inflated against llEntries for its layout params but not attached, then added by
                // hand.
                val header = layoutInflater.inflate(R.layout.item_entry_header, binding.llEntries, false) as TextView
                header.text = title
                binding.llEntries.addView(header)
                for ((index, entry) in items.withIndex()) {
                    val tv = layoutInflater.inflate(R.layout.item_entry, binding.llEntries, false) as TextView
                    // Numbering restarts at 1 in each section: two joys read "1. …" and "2. …".
                    tv.text = "${index + 1}. ${entry.content}"
                    binding.llEntries.addView(tv)
                }
            }
            binding.tvEmpty.visibility = if (hasAny) View.GONE else View.VISIBLE
        }
    }

    private fun loadPhoto() {
        // Cleared and hidden before fetching, so the last day's photo never shows under the new
        // day.
        binding.ivFriendPhoto.setImageDrawable(null)
        binding.ivFriendPhoto.visibility = View.GONE
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            // Captured once so the check after the download can tell whether another day was
            // chosen meanwhile.
            val date = selectedDate.toString()
            val info = ApiClient.service.getFriendPhotoInfo(token, friendId, date)
            // The info request comes first; the download runs only when exists is true, so a null
            // exists counts as no photo.
            if (!info.isSuccessful || info.body()?.exists != true) return@launch
            val resp = ApiClient.service.downloadFriendPhoto(token, friendId, date)
            // Taken before try so finally closes it on the early return as well.
            val body = resp.body()
            try {
                if (!resp.isSuccessful || body == null) return@launch
                // Reading the body blocks, so it runs on the IO dispatcher.
                val bytes = withContext(Dispatchers.IO) { body.bytes() }
                // Once the user has moved to another day, its photo is left as it is.
                if (date != selectedDate.toString()) return@launch
                // decodeByteArray returns null for bytes it cannot decode, and then the view stays
                // hidden.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
                    binding.ivFriendPhoto.setImageBitmap(it)
                    binding.ivFriendPhoto.visibility = View.VISIBLE
                }
            } catch (_: java.io.IOException) {
                // A download cut off midway leaves the photo hidden.
            } finally {
                body?.close()
            }
        }
    }
}
