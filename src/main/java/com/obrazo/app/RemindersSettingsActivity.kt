/*
 * Shows and edits the user's reminder settings, which are fetched from and saved to the server
 * through ApiClient.service using the token from SessionStore. onCreate wires the time field and
 * the save and home buttons, then calls load, which fills the switch, the interval radio group and
 * the HH:mm time field from the response. save parses the field back with parseTime, checks its
 * range and sends ReminderSettings with the interval from selectedInterval. Intervals 1, 3, 6 and
 * 12 map to their own radio buttons, and any other value maps to the daily option.
 */
package com.obrazo.app

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ReminderSettings
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityRemindersBinding
import kotlinx.coroutines.launch

/**
 * Настройки напоминаний: включение, интервал (1/3/6/12 ч или раз в день)
 * и время.
 */
class RemindersSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRemindersBinding
    private lateinit var session: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRemindersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        binding.etTime.setOnClickListener { showTimePicker() }
        binding.btnSave.setOnClickListener { save() }
        binding.btnHome.setOnClickListener {
            // Clearing the task leaves HomeActivity as the only screen, so Back does not return
            // here.
            startActivity(Intent(this, HomeActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        load()
    }

    private fun load() {
        binding.progress.isVisible = true
        lifecycleScope.launch {
            // Without a token nothing is requested, and the spinner is hidden so the screen does
            // not stay busy.
            val auth = session.currentToken() ?: return@launch run { binding.progress.isGone = true }
            val res = ApiClient.service.getReminders(auth)
            binding.progress.isGone = true
            // An unsuccessful response leaves the widgets at their layout defaults, with no
            // message.
            if (res.isSuccessful) {
                res.body()?.let {
                    binding.swEnabled.isChecked = it.enabled
                    selectInterval(it.reminder_interval)
                    binding.etTime.setText(formatTime(it.reminder_time, it.reminder_minute))
                }
            }
        }
    }

    private fun selectInterval(value: Int) {
        binding.rgInterval.clearCheck()
        // Any unlisted value, such as 0 or 24, selects the daily button.
        when (value) {
            1 -> binding.rbHourly.isChecked = true
            3 -> binding.rb3h.isChecked = true
            6 -> binding.rb6h.isChecked = true
            12 -> binding.rb12h.isChecked = true
            else -> binding.rbDaily.isChecked = true
        }
    }

    /**
     * This is the inverse of selectInterval, but both daily and no selection give 0, so a loaded
     * 24 would be saved back as 0.
     */
    private fun selectedInterval(): Int = when (binding.rgInterval.checkedRadioButtonId) {
        R.id.rbHourly -> 1
        R.id.rb3h -> 3
        R.id.rb6h -> 6
        R.id.rb12h -> 12
        else -> 0
    }

    /**
     * For example, 9 and 5 give "09:05".
     */
    private fun formatTime(h: Int, m: Int) = "%02d:%02d".format(h, m)

    private fun showTimePicker() {
        // Уважаем уже заданное время, иначе подставляем дефолт 20:00
        val (h, m) = parseTime(binding.etTime.text?.toString())
        TimePickerDialog(
            this,
            { _, hour, minute -> binding.etTime.setText(formatTime(hour, minute)) },
            h, m, true,  // сразу 24h
        ).show()
    }

    /**
     * parseTime does not check ranges: null gives 20:00, "7:xx" gives 7 and 0, and "25:00" gives
     * 25 and 0, which save then rejects.
     */
    private fun parseTime(text: String?): Pair<Int, Int> {
        val parts = text?.split(":") ?: return 20 to 0
        val h = parts.getOrNull(0)?.toIntOrNull() ?: 20
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return h to m
    }

    private fun save() {
        val (h, m) = parseTime(binding.etTime.text?.toString())
        if (h !in 0..23 || m !in 0..59) {
            Toast.makeText(this, "Время: часы 0–23, минуты 0–59", Toast.LENGTH_LONG).show()
            return
        }
        binding.progress.isVisible = true
        // The button stays disabled while the request runs, which prevents a double submit.
        binding.btnSave.isEnabled = false
        lifecycleScope.launch {
            val auth = session.currentToken() ?: return@launch run {
                binding.progress.isGone = true
                binding.btnSave.isEnabled = true
            }
            val res = ApiClient.service.updateReminders(
                auth, ReminderSettings(binding.swEnabled.isChecked, h, m, selectedInterval()),
            )
            binding.progress.isGone = true
            binding.btnSave.isEnabled = true
            // The button is re-enabled whatever the outcome, and only success shows a message.
            if (res.isSuccessful) {
                Toast.makeText(this@RemindersSettingsActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
