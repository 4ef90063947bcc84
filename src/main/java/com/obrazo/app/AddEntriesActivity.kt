/*
 * Runs the screen where the user writes a day's text, tags lines with category markers, asks the
 * server for a preview parse or saves the text as entries, and attaches one photo to a date. The
 * date comes from the "date" extra or the date picker and is stored both in selectedDate and in
 * the date field. The save, upload and photo-dialog paths read the field first. Each network
 * action disables its button, runs in lifecycleScope with the token from SessionStore, then
 * re-enables the button and reports through a toast or snackbar. A successful upload makes the
 * preview image visible, which saveEntries treats as the sign that a photo was added, and a long
 * press on that image opens the caption and privacy dialog.
 */
package com.obrazo.app

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.ParseRequest
import com.obrazo.app.data.ParseResponse
import com.obrazo.app.data.PhotoCache
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdatePhotoRequest
import com.obrazo.app.databinding.ActivityAddEntriesBinding
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class AddEntriesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAddEntriesBinding
    /**
     * Assigned in onCreate and read by every network call for the current token.
     */
    lateinit var session: SessionStore
    /**
     * Kept as a field so insertMarker can bracket its own setText with markProgrammatic and
     * clearProgrammatic on this same watcher.
     */
    private var autoCapitalize: AutoCapitalizeTextWatcher? = null
    /**
     * Stays null until a parsable "date" extra arrives or the picker is used. It serves as the
     * picker's starting day and as the second fallback for photo dates.
     */
    private var selectedDate: LocalDate? = null

    /**
     * The launcher is registered as a field, because registration must happen before the activity
     * starts. A null uri, as when the picker is cancelled, starts no upload.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { uploadPhotoDay(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddEntriesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        // A malformed extra is ignored, leaving both the field and selectedDate empty.
        intent.getStringExtra("date")?.let { date ->
            try {
                selectedDate = LocalDate.parse(date)
                binding.etDate.setText(date)
            } catch (_: Exception) {}
        }

        binding.btnHome.setOnClickListener { goHome() }
        binding.etDate.setOnClickListener { showDatePicker() }
        binding.btnParse.setOnClickListener { parseText() }
        binding.btnSave.setOnClickListener { saveEntries() }
        binding.btnAddPhotoDay.setOnClickListener { pickPhoto.launch("image/*") }
        // Returning true consumes the long press, so no click handler also runs.
        binding.ivPhotoPreview.setOnLongClickListener {
            showPhotoPrivateDialog()
            true
        }

        binding.btnPride.setOnClickListener { insertMarker("г. ") }
        binding.btnJoy.setOnClickListener { insertMarker("р. ") }
        binding.btnEvent.setOnClickListener { insertMarker("с. ") }
        binding.btnThought.setOnClickListener { insertMarker("м. ") }
        binding.btnPrivate.setOnClickListener { insertMarker("л. ") }

        autoCapitalize = AutoCapitalizeTextWatcher()
        binding.etText.addTextChangedListener(autoCapitalize)
    }

    /**
     * Appends a marker on a new line at the end of the text and moves the cursor after it. For
     * example, "abc" becomes "abc\nр. ", while an empty text or one ending in a newline gets the
     * marker with no extra newline.
     */
    private fun insertMarker(marker: String) {
        val text = binding.etText.text ?: return
        val current = text.toString()
        val prefix = if (current.isEmpty() || current.endsWith("\n")) "" else "\n"
        autoCapitalize?.markProgrammatic()
        binding.etText.setText(current + prefix + marker)
        binding.etText.setSelection(binding.etText.text?.length ?: 0)
        autoCapitalize?.clearProgrammatic()
    }

    private fun goHome() {
        // Clearing the task leaves HomeActivity as the only activity, so Back cannot return to
        // this screen.
        startActivity(Intent(this, HomeActivity::class.java).setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ))
        finish()
    }

    private fun showDatePicker() {
        // The dialog uses zero-based months, hence the -1 when opening it and the +1 in the
        // callback. Picking March gives month 2, which becomes LocalDate month 3.
        val initial = selectedDate ?: LocalDate.now()
        DatePickerDialog(
            this,
            { _, year, month, day ->
                val date = LocalDate.of(year, month + 1, day)
                selectedDate = date
                // ISO_DATE on a LocalDate gives yyyy-MM-dd, the same form that LocalDate.parse
                // reads from the extra.
                binding.etDate.setText(date.format(DateTimeFormatter.ISO_DATE))
            },
            initial.year,
            initial.monthValue - 1,
            initial.dayOfMonth
        ).show()
    }

    private fun parseText() {
        val text = binding.etText.text?.toString()?.trim().orEmpty()
        // Blank or whitespace-only text sends no request.
        if (text.isEmpty()) {
            toast(R.string.empty_text)
            return
        }
        binding.progress.visibility = View.VISIBLE
        // Disabling the button stops a second tap from starting another request while one is
        // running.
        binding.btnParse.isEnabled = false
        lifecycleScope.launch {
            val token = session.currentToken()
            // Without resetting the progress bar and button here, they would stay stuck after a
            // missing token.
            if (token == null) {
                toast(R.string.error_auth)
                binding.progress.visibility = View.GONE
                binding.btnParse.isEnabled = true
                return@launch
            }
            val response = ApiClient.service.parse(token, ParseRequest(text))
            // The UI is restored before the success check, so both outcomes leave the screen
            // usable.
            binding.progress.visibility = View.GONE
            binding.btnParse.isEnabled = true
            if (!response.isSuccessful) {
                toast(R.string.error_parse)
                return@launch
            }
            val parsed = response.body()
            binding.tvPreview.visibility = View.VISIBLE
            // A null body gives an empty preview, because formatPreview returns "" for null.
            binding.tvPreview.text = formatPreview(parsed)
        }
    }

    /**
     * Builds one section per category in fixed order and skips empty lists. Items are numbered
     * from 1, and private items get a lock prefix. For example, two pride items and nothing else
     * give "🏆 Гордости:\n1. …\n2. …". If every list is empty, the parse-error string is shown
     * instead. trimEnd drops the blank line left after the last section.
     */
    private fun formatPreview(parsed: ParseResponse?): String {
        if (parsed == null) return ""
        val sb = StringBuilder()
        listOf(
            "🏆 Гордости" to parsed.pride,
            "😊 Радости" to parsed.joy,
            "📅 События" to parsed.event,
            "💭 Мысли" to parsed.thought,
        ).forEach { (title, items) ->
            if (items.isNotEmpty()) {
                sb.append("$title:\n")
                items.forEachIndexed { i, item ->
                    sb.append("${i + 1}. ${if (item.is_private) "🔒 " else ""}${item.content}\n")
                }
                sb.append("\n")
            }
        }
        if (sb.isEmpty()) sb.append(getString(R.string.error_parse))
        return sb.toString().trimEnd()
    }

    private fun saveEntries() {
        val text = binding.etText.text?.toString()?.trim().orEmpty()
        // The preview becomes visible only after a successful upload in this activity instance, so
        // it marks that a photo was already saved.
        val photoJustAdded = binding.ivPhotoPreview.visibility == View.VISIBLE
        if (text.isEmpty()) {
            if (photoJustAdded) {
                // Falls back to the device's current date when the field is blank, matching the
                // date the upload would have used if selectedDate was also empty.
                val date = binding.etDate.text?.toString()?.trim()
                    .takeIf { !it.isNullOrEmpty() }
                    ?: LocalDate.now().toString()
                Snackbar.make(binding.root, R.string.photo_saved, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.go_to_day) {
                        startActivity(
                            Intent(this, EntriesListActivity::class.java)
                                .putExtra("date", date)
                        )
                    }
                    .show()
            } else {
                toast(R.string.empty_text)
            }
            return
        }
        // A blank field gives null, so the request carries no date, and the snackbar target later
        // falls back to today on the device.
        val date = binding.etDate.text?.toString()?.trim().takeIf { !it.isNullOrEmpty() }
        val allPrivate = binding.cbAllPrivate.isChecked
        binding.progress.visibility = View.VISIBLE
        binding.btnSave.isEnabled = false
        lifecycleScope.launch {
            val token = session.currentToken()
            if (token == null) {
                toast(R.string.error_auth)
                binding.progress.visibility = View.GONE
                binding.btnSave.isEnabled = true
                return@launch
            }
            val response = ApiClient.service.createEntries(
                token,
                CreateEntriesRequest(text = text, date = date, make_all_private = allPrivate),
            )
            binding.progress.visibility = View.GONE
            binding.btnSave.isEnabled = true
            if (!response.isSuccessful) {
                toast(R.string.error_save)
                return@launch
            }
            val result = response.body()
            // A missing body is reported as 0 saved entries.
            val saved = result?.saved ?: 0
            // The text is cleared only after a successful save, so a failed save keeps what was
            // typed.
            binding.etText.text?.clear()
            val targetDate = date ?: LocalDate.now().toString()
            Snackbar.make(
                binding.root,
                "$saved записей сохранено",
                Snackbar.LENGTH_SHORT,
            ).setAction("Перейти") {
                startActivity(
                    Intent(this@AddEntriesActivity, EntriesListActivity::class.java)
                        .putExtra("date", targetDate)
                )
            }.show()
        }
    }

    /**
     * Chooses the date in this order: field text, then selectedDate, then today. Both the field
     * and selectedDate are written together by the extra and the picker, so the second fallback
     * only matters when the field holds no text.
     */
    private fun uploadPhotoDay(uri: Uri) {
        val date = binding.etDate.text?.toString()?.trim().takeIf { !it.isNullOrEmpty() }
            ?: selectedDate?.toString()
            ?: LocalDate.now().toString()
        val rawBytes = readImageBytes(uri) ?: run {
            toast(R.string.error_photo_read)
            return
        }
        // Re-encoding means the server always receives JPEG bytes, downscaled if needed, whatever
        // format was picked.
        val jpegBytes = convertToJpeg(rawBytes)
        if (jpegBytes == null) {
            toast(R.string.error_photo_read)
            return
        }
        // The photo is sent as not private and without a caption. The caption dialog and the
        // long-press dialog change these afterwards through patchPhoto.
        val file = MultipartBody.Part.createFormData(
            "file", "photo.jpg", jpegBytes.toRequestBody("image/jpeg".toMediaType())
        )
        val datePart = MultipartBody.Part.createFormData("photo_date", date)
        val privatePart = MultipartBody.Part.createFormData("is_private", "false")
        val captionPart = MultipartBody.Part.createFormData("caption", "")
        binding.btnAddPhotoDay.isEnabled = false
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch run {
                toast(R.string.error_auth)
                binding.btnAddPhotoDay.isEnabled = true
            }
            val response = ApiClient.service.uploadPhoto(
                token, datePart, privatePart, captionPart, file
            )
            binding.btnAddPhotoDay.isEnabled = true
            if (response.isSuccessful) {
                // The PhotoCache entry for this date string is dropped, here and again after each
                // privacy or caption change.
                PhotoCache.remove(this@AddEntriesActivity, date)
                Toast.makeText(
                    this@AddEntriesActivity,
                    getString(R.string.photo_uploaded) + " (" + date + ")",
                    Toast.LENGTH_SHORT,
                ).show()
                binding.ivPhotoPreview.visibility = View.VISIBLE
                // The preview shows the converted JPEG bytes that were uploaded, not the original
                // file.
                binding.ivPhotoPreview.setImageBitmap(
                    BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
                )
                showCaptionDialog(date)
            } else {
                // Reading the error body can throw, so at most its first 120 characters are added
                // to the toast, after the HTTP code.
                val errBody = try {
                    response.errorBody()?.string()?.take(120).orEmpty()
                } catch (_: Exception) {
                    ""
                }
                Toast.makeText(
                    this@AddEntriesActivity,
                    getString(R.string.error_photo_upload) + " (код " + response.code() + ") " + errBody,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    private fun readImageBytes(uri: Uri): ByteArray? {
        return try {
            // use closes the stream. A null stream or any exception makes the result null, which
            // the caller reports as a read error.
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Offers an optional caption right after an upload. The text is trimmed and capped at 200
     * characters, and only the caption field is patched. A missing token makes OK do nothing, and
     * Cancel sends no request.
     */
    private fun showCaptionDialog(date: String) {
        val input = android.widget.EditText(this).apply {
            hint = getString(R.string.photo_caption_hint)
            inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            addTextChangedListener(AutoCapitalizeTextWatcher())
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.photo_caption_title)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ ->
                lifecycleScope.launch {
                    val token = session.currentToken() ?: return@launch
                    val caption = input.text.toString().trim().take(200)
                    val response = ApiClient.service.patchPhoto(token, date, UpdatePhotoRequest(caption = caption))
                    Toast.makeText(
                        this@AddEntriesActivity,
                        if (response.isSuccessful) R.string.caption_saved else R.string.caption_not_saved,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showPhotoPrivateDialog() {
        // Uses the same date order as uploadPhotoDay, so the dialog refers to the uploaded photo
        // as long as the field has not changed since then.
        val date = binding.etDate.text?.toString()?.trim().takeIf { !it.isNullOrEmpty() }
            ?: selectedDate?.toString()
            ?: LocalDate.now().toString()

        val captionInput = android.widget.EditText(this).apply {
            hint = getString(R.string.photo_caption_hint)
            inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            addTextChangedListener(AutoCapitalizeTextWatcher())
        }
        val checkBox = com.google.android.material.checkbox.MaterialCheckBox(this).apply {
            text = getString(R.string.photo_private)
        }
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // These padding values are raw pixels, not density-independent units.
            setPadding(48, 16, 48, 8)
            addView(captionInput)
            addView(checkBox)
        }

        // The dialog opens at once with default fields, and the stored privacy flag and caption
        // fill them in when this request returns, the caption only if nothing was typed yet. If
        // the request fails, the fields keep their defaults, and OK changes nothing until the
        // stored values have come, so the defaults never overwrite them.
        var loaded = false
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val response = ApiClient.service.getPhotoInfo(token, date)
            if (response.isSuccessful) {
                val info = response.body()
                checkBox.isChecked = info?.is_private ?: false
                if (captionInput.text.isEmpty()) captionInput.setText(info?.caption ?: "")
                loaded = true
            }
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.photo_private_title)
            .setView(container)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (!loaded) return@setPositiveButton
                lifecycleScope.launch {
                    val token = session.currentToken() ?: return@launch
                    val caption = captionInput.text.toString().trim().take(200)
                    // Privacy and caption are sent together. The cache entry below is removed
                    // whether or not this patch succeeds, since the response is not checked.
                    ApiClient.service.patchPhoto(
                        token,
                        date,
                        UpdatePhotoRequest(is_private = checkBox.isChecked, caption = caption),
                    )
                    // Сбросить локальный кэш
                    PhotoCache.remove(this@AddEntriesActivity, date)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Decode to Bitmap, optionally downscale, re-encode as JPEG. */
    private fun convertToJpeg(raw: ByteArray): ByteArray? {
        return try {
            // Undecodable bytes make the result null, and the upload then stops with a read error.
            val src = BitmapFactory.decodeByteArray(raw, 0, raw.size) ?: return null
            // Downscale very large photos to ~1600px on the long edge
            val maxEdge = 1600
            val longEdge = maxOf(src.width, src.height)
            // For example, a 4000×3000 image gives a ratio of 0.4 and becomes 1600×1200.
            // coerceAtLeast(1) keeps a very thin side from reaching zero: 4000×2 would give
            // 1600×0, which becomes 1600×1.
            val scaled = if (longEdge > maxEdge) {
                val ratio = maxEdge.toFloat() / longEdge.toFloat()
                val w = (src.width * ratio).toInt().coerceAtLeast(1)
                val h = (src.height * ratio).toInt().coerceAtLeast(1)
                Bitmap.createScaledBitmap(src, w, h, true).also {
                    // createScaledBitmap may return the source itself, so the source is recycled
                    // only when a new bitmap was made.
                    if (it != src) src.recycle()
                }
            } else src
            val out = java.io.ByteArrayOutputStream()
            // Quality 85 is applied to every photo, scaled or not.
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
            // Whichever bitmap was used to compress is freed now if it was a copy. An unscaled
            // source is left to the garbage collector.
            if (scaled != src) scaled.recycle()
            out.toByteArray()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Shows a string resource as a long toast. It is used for the fixed error and empty-text
     * messages.
     */
    private fun toast(resId: Int) = Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show()
}
