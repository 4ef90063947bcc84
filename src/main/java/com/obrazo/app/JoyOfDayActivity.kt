/*
 * Shows the day's joy notifications and the photo and caption that go with them. On create, load
 * fetches the notifications with the session token, renders their messages, shows the last item's
 * photo and acknowledges the ids. The photo comes from PhotoCache or is downloaded and then
 * cached. loadPhoto reads photoDate out of the image URL, and the caption display, the caption
 * edit dialog and the photo viewer all depend on it, so they do nothing until a photo with a date
 * has been rendered. Ten taps on the title switch the API mode, clear cached photos and the
 * session, then restart at login.
 */
package com.obrazo.app

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.AckJoyOfDayRequest
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ApiMode
import com.obrazo.app.data.NotificationItem
import com.obrazo.app.data.PhotoCache
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdatePhotoRequest
import com.obrazo.app.databinding.ActivityJoyOfDayBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JoyOfDayActivity : AppCompatActivity() {
    private lateinit var binding: ActivityJoyOfDayBinding
    private lateinit var session: SessionStore
    /**
     * A plain field, so the count starts again at zero whenever the activity is recreated.
     */
    private var titleTaps = 0
    /**
     * Stays null until loadPhoto finds a non-blank value after "date=" in the image URL.
     */
    private var photoDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityJoyOfDayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        binding.btnHome.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, leaving
                // Home alone; finish() then ends this one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            finish()
        }
        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, RemindersSettingsActivity::class.java))
        }

        binding.ivPhoto.setOnClickListener {
            // Taps that come before a dated photo is known are ignored.
            val date = photoDate ?: return@setOnClickListener
            startActivity(Intent(this, PhotoViewerActivity::class.java).putExtra("date", date))
        }
        binding.ivPhoto.setOnLongClickListener {
            showCaptionDialog()
            // Returning true consumes the long press, so the click listener does not also open the
            // viewer.
            true
        }

        // Ten taps on the title open the developer settings.
        binding.tvTitle.setOnClickListener {
            titleTaps += 1
            // On the tenth tap the counter goes back to 0, so ten more taps are needed to open the
            // dialog again.
            if (titleTaps >= 10) {
                titleTaps = 0
                showDevDialog()
            }
        }
        // Notifications are fetched only here; onResume refreshes just the caption.
        load()
    }

    override fun onResume() {
        super.onResume()
        // On first start load is still running, so photoDate is null and this only hides the
        // caption. Later resumes, such as returning from the viewer, refresh it.
        loadCaption()
    }

    private fun loadCaption() {
        val date = photoDate
        // With no date there is no request, and the caption is hidden.
        if (date.isNullOrBlank()) {
            binding.tvCaption.isVisible = false
            return
        }
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            try {
                val resp = ApiClient.service.getPhotoInfo(token, date)
                // A failed response, a null body or a null caption all count as no caption.
                val caption = if (resp.isSuccessful) resp.body()?.caption else null
                if (!caption.isNullOrBlank()) {
                    binding.tvCaption.text = caption
                    binding.tvCaption.isVisible = true
                } else {
                    binding.tvCaption.isVisible = false
                }
            } catch (_: Exception) {
                binding.tvCaption.isVisible = false
            }
        }
    }

    private fun showCaptionDialog() {
        val date = photoDate ?: return
        val input = EditText(this).apply {
            hint = getString(R.string.photo_caption_hint)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            addTextChangedListener(AutoCapitalizeTextWatcher())
        }
        // Prefills the current caption while the dialog is already showing, unless the user has
        // typed first. If the request fails, the field stays empty.
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getPhotoInfo(token, date)
            // Checking for empty text keeps the fetch from overwriting anything the user typed
            // while it ran.
            if (resp.isSuccessful && input.text.isNullOrEmpty()) {
                input.setText(resp.body()?.caption ?: "")
                input.setSelection(input.text?.length ?: 0)
            }
        }
        // The dialog opens at once and does not wait for the prefill request.
        AlertDialog.Builder(this)
            .setTitle(R.string.photo_caption_title)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ ->
                saveCaption(date, input.text?.toString() ?: "")
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun saveCaption(date: String, caption: String) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.patchPhoto(
                token,
                date,
                UpdatePhotoRequest(caption = caption.trim().take(200)),
            )
            Toast.makeText(
                this@JoyOfDayActivity,
                if (resp.isSuccessful) R.string.caption_saved else R.string.caption_not_saved,
                Toast.LENGTH_SHORT,
            ).show()
            // Re-fetching shows the value stored on the server, whether or not the save succeeded.
            loadCaption()
        }
    }

    private fun showDevDialog() {
        val options = arrayOf(getString(R.string.mode_test), getString(R.string.mode_prod))
        AlertDialog.Builder(this)
            .setTitle(R.string.dev_settings)
            .setItems(options) { _, which ->
                val mode = if (which == 1) "prod" else "test"
                lifecycleScope.launch {
                    // The mode is persisted, set in memory and applied to the client before the
                    // cache and session are cleared and login opens.
                    session.setApiMode(mode)
                    ApiMode.current = mode
                    ApiClient.refreshForMode()
                    PhotoCache.clearAll(this@JoyOfDayActivity)
                    session.clear()
                    Toast.makeText(
                        this@JoyOfDayActivity,
                        if (mode == "prod") R.string.mode_prod_selected else R.string.mode_test_selected,
                        Toast.LENGTH_SHORT,
                    ).show()
                    openLogin()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

    private fun load() {
        lifecycleScope.launch {
            // Without a token nothing is rendered and the views keep their layout state.
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getJoyOfDay(token)
            // A failed request shows the same empty state as an empty list.
            if (!resp.isSuccessful) {
                binding.tvMessage.isVisible = false
                binding.ivPhoto.isVisible = false
                binding.tvCaption.isVisible = false
                binding.tvEmpty.isVisible = true
                return@launch
            }
            val items = resp.body()?.notifications.orEmpty()
            renderItems(items)
            // Saves the largest id as last seen: ids 3, 7 and 5 save 7. An empty list saves
            // nothing.
            items.maxOfOrNull { it.id }?.let { session.saveLastSeenJoyId(it) }
            if (items.isNotEmpty()) {
                // The ack covers every shown id. runCatching drops any failure, so the screen is
                // unaffected.
                runCatching {
                    ApiClient.service.ackJoyOfDay(token, AckJoyOfDayRequest(items.map { it.id }))
                }
            }
        }
    }

    private fun renderItems(items: List<NotificationItem>) {
        if (items.isEmpty()) {
            binding.tvMessage.isVisible = false
            binding.ivPhoto.isVisible = false
            binding.tvCaption.isVisible = false
            binding.tvEmpty.isVisible = true
            return
        }
        binding.tvEmpty.isVisible = false
        binding.tvMessage.isVisible = true
        // Messages keep their received order, separated by a blank line.
        binding.tvMessage.text = items.joinToString("\n\n") { it.message }
        // Only the last item's image is shown; the other items' images are not loaded.
        val primary = items.lastOrNull()
        loadPhoto(primary?.image_url)
    }

    private fun loadPhoto(url: String?) {
        if (url == null) {
            binding.ivPhoto.isVisible = false
            binding.tvCaption.isVisible = false
            return
        }
        binding.ivPhoto.isVisible = true
        // Takes everything after the first "date=" to the end, so "x?date=abc&y=1" gives
        // "abc&y=1". A URL without "date=" gives "", which becomes null.
        val date = url.substringAfter("date=", "").takeIf { it.isNotBlank() }
        photoDate = date
        // Called here because the caption fetch from onResume ran before photoDate was known.
        loadCaption()
        // Without a date the cache is skipped and the photo is always downloaded.
        val cached = date?.let { PhotoCache.get(this, it) }
        if (cached != null) {
            val bmp = BitmapFactory.decodeByteArray(cached, 0, cached.size)
            // Cached bytes that fail to decode fall through to a fresh download.
            if (bmp != null) {
                binding.ivPhoto.setImageBitmap(bmp)
                return
            }
        }
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.downloadPhoto(token, url)
            // The body is taken before the try so the finally block can close it.
            val body = resp.body()
            try {
                if (!resp.isSuccessful || body == null) return@launch
                val bytes = withContext(Dispatchers.IO) { body.bytes() }
                // Bytes are cached before decoding, so they are stored even if decoding then
                // fails.
                if (!date.isNullOrBlank()) PhotoCache.put(this@JoyOfDayActivity, date, bytes)
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bmp != null) binding.ivPhoto.setImageBitmap(bmp)
            } catch (_: Exception) {
                // A read error shows a short error toast and leaves the image view empty.
                Toast.makeText(this@JoyOfDayActivity, "Не удалось загрузить фото", Toast.LENGTH_SHORT).show()
            } finally {
                // Closes the body on every path, including the early return for a failed response.
                body?.close()
            }
        }
    }
}
