/*
 * Shows one day's diary entries, grouped into sections, together with that day's photo, and lets
 * the user move between days, edit, delete or change the privacy of entries, and upload the photo
 * or set its caption and privacy. The shared state is currentDate. Buttons, swipes and the start
 * intent change it and then call reload(), which starts loadEntries and loadPhoto. Those
 * asynchronous loads record the date they asked for and compare it with getDate() when the reply
 * arrives, so a reply for a day already left is not shown. Each server call runs in lifecycleScope
 * with the session token, and a missing token ends the coroutine with nothing shown. Photo bytes
 * are cached in PhotoCache by ISO date, and actions that change the photo remove that cache entry
 * before loading it again.
 */
package com.obrazo.app

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.checkbox.MaterialCheckBox
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.EntryResponse
import com.obrazo.app.data.PhotoCache
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdateEntryRequest
import com.obrazo.app.data.UpdatePhotoRequest
import com.obrazo.app.databinding.ActivityEntriesListBinding

import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class EntriesListActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or load can run; as lateinit, reading it earlier
     * throws.
     */
    private lateinit var binding: ActivityEntriesListBinding
    private lateinit var session: SessionStore

    /**
     * The day on screen; requests, titles and extras read it through getDate() at the moment they
     * run, not when they were scheduled.
     */
    private var currentDate: LocalDate = LocalDate.now()
    /**
     * Stays null until setupSwipeNavigation, so dispatchTouchEvent uses a safe call.
     */
    private var swipeDetector: GestureDetector? = null

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires; a null uri means the picker was cancelled and nothing happens.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadPhoto(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEntriesListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        // The extra is parsed as an ISO year-month-day string; a malformed value is ignored and
        // today's date stays.
        intent.getStringExtra("date")?.let {
            try { currentDate = LocalDate.parse(it) } catch (_: Exception) {}
        }

        binding.btnHome.setOnClickListener { goHome() }

        binding.btnPrevDay.setOnClickListener {
            currentDate = currentDate.minusDays(1)
            reload()
        }
        binding.btnNextDay.setOnClickListener {
            currentDate = currentDate.plusDays(1)
            reload()
        }
        binding.btnUploadPhoto.setOnClickListener { pickPhoto.launch("image/*") }
        binding.btnAddEntries.setOnClickListener {
            startActivity(Intent(this, AddEntriesActivity::class.java).putExtra("date", getDate()))
        }
        binding.ivPhotoDay.setOnClickListener {
            startActivity(Intent(this, PhotoViewerActivity::class.java).putExtra("date", getDate()))
        }
        // Returning true consumes the long press, so the click listener that opens the photo
        // viewer does not also fire.
        binding.ivPhotoDay.setOnLongClickListener {
            showPhotoPrivateDialog()
            true
        }

        setupSwipeNavigation()
        reload()
    }

    private fun setupSwipeNavigation() {
        // Only onFling acts; every other callback returns false or does nothing.
        swipeDetector = GestureDetector(this, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent) = false
            override fun onShowPress(e: MotionEvent) {}
            override fun onSingleTapUp(e: MotionEvent) = false
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float) = false
            override fun onLongPress(e: MotionEvent) {}
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // With no down event, the start is taken as x = 0, so dx becomes e2.x itself.
                val start = e1?.x ?: 0f
                val dx = e2.x - start
                // Example: a finger moving from x=500 to x=300 at -800 px/s gives dx=-200; both
                // limits are passed and dx<0, so the next day loads. Swiping left goes forward and
                // swiping right goes back. The limits are raw pixels.
                if (Math.abs(dx) > 120f && Math.abs(velocityX) > 200f) {
                    if (dx < 0) currentDate = currentDate.plusDays(1)
                    else currentDate = currentDate.minusDays(1)
                    reload()
                    return true
                }
                return false
            }
        })
    }

    /**
     * Every touch goes to the detector before normal dispatch, so flings over the list or buttons
     * still change the day; the detector's result is ignored, so children still receive the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        swipeDetector?.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun reload() {
        // The title is set and the old photo cleared at once, so the previous day's image never
        // shows under the new title while loading.
        binding.tvDateTitle.text = "Записи за ${getDate()}"
        binding.ivPhotoDay.setImageDrawable(null)
        loadEntries()
        loadPhoto()
    }

    private fun goHome() {
        // Clearing the task leaves HomeActivity as the only screen, and finish() ends this one as
        // well.
        startActivity(Intent(this, HomeActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /**
     * For a LocalDate this yields the year-month-day form that is used as the request parameter,
     * the cache key and the intent extra.
     */
    private fun getDate(): String =
        currentDate.format(DateTimeFormatter.ISO_DATE)

    private fun loadEntries() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val date = getDate()
            val resp = ApiClient.service.getEntries(token, date)
            // A reply for a day the user has already left is dropped.
            if (date != getDate()) return@launch
            if (resp.isSuccessful) {
                val body = resp.body()
                // Sections keep this fixed order; a null body or null list counts as empty, and
                // empty sections are filtered out.
                renderEntries(listOf(
                    "\uD83C\uDFC6 Гордости" to (body?.pride ?: emptyList()),
                    "\uD83D\uDE0A Радости" to (body?.joy ?: emptyList()),
                    "\uD83D\uDCC5 События" to (body?.event ?: emptyList()),
                    "\uD83D\uDCAD Мысли" to (body?.thought ?: emptyList())
                ).filter { it.second.isNotEmpty() })
            } else {
                Toast.makeText(this@EntriesListActivity, "Не удалось загрузить", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun renderEntries(sections: List<Pair<String, List<EntryResponse>>>) {
        // The list is rebuilt from scratch on every render, so old rows never remain after a
        // reload.
        binding.llEntries.removeAllViews()
        var hasAny = false

        for ((title, items) in sections) {
            if (items.isEmpty()) continue
            hasAny = true

            val header = layoutInflater.inflate(R.layout.item_entry_header, binding.llEntries, false) as TextView
            header.text = title
            binding.llEntries.addView(header)

            // Numbering restarts at 1 in each section.
            for ((index, entry) in items.withIndex()) {
                val tv = layoutInflater.inflate(R.layout.item_entry, binding.llEntries, false) as TextView
                val privateMark = if (entry.is_private) " \uD83D\uDD12" else ""
                tv.text = "${index + 1}. ${entry.content}$privateMark"
                // The listeners capture the entry as rendered, so later actions use its content
                // and privacy flag from this render until the list reloads.
                tv.setOnClickListener { editEntry(entry) }
                tv.setOnLongClickListener {
                    showEntryActions(entry)
                    true
                }
                binding.llEntries.addView(tv)
            }
        }

        // The empty-state text appears only when no section produced a row.
        binding.tvEmpty.visibility = if (hasAny) View.GONE else View.VISIBLE
    }

    private fun loadPhoto() {
        val date = getDate()
        // A cached copy that decodes is shown and loadPhoto returns; if decoding yields null, the
        // code falls through to a download.
        PhotoCache.get(this, date)?.let { bytes ->
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
                binding.ivPhotoDay.setImageBitmap(it)
                return
            }
        }

        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.downloadPhoto(token, "/photos?date=$date")
            val body = resp.body()
            try {
                // On failure the image is cleared only if the user is still on the requested day.
                if (!resp.isSuccessful || body == null) {
                    if (date == getDate()) binding.ivPhotoDay.setImageDrawable(null)
                    return@launch
                }
                // Reading the body is blocking I/O, so it runs on the IO dispatcher.
                val bytes = withContext(Dispatchers.IO) { body.bytes() }
                // The bytes are cached even when the day has changed, so a later visit to that day
                // uses the cache.
                PhotoCache.put(this@EntriesListActivity, date, bytes)
                // Once the user has moved to another day, its photo is left as it is.
                if (date != getDate()) return@launch
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let {
                    binding.ivPhotoDay.setImageBitmap(it)
                }
            } catch (_: java.io.IOException) {
                // A download cut off midway leaves the image empty.
            } finally {
                // Runs on every path, including the early return and an IOException, so the
                // response body is always released.
                body?.close()
            }
        }
    }

    private fun uploadPhoto(uri: Uri) {
        // Reading and converting run on the main thread before the upload coroutine starts; either
        // failing shows the same error toast.
        val raw = readImageBytes(uri)
        if (raw == null) {
            Toast.makeText(this, R.string.error_photo_read, Toast.LENGTH_LONG).show()
            return
        }

        val jpegBytes = convertToJpeg(raw)
        if (jpegBytes == null) {
            Toast.makeText(this, R.string.error_photo_read, Toast.LENGTH_LONG).show()
            return
        }

        // The form sends the JPEG as "file" plus the date, privacy fixed at "false" and an empty
        // caption; the caption dialog shown after success sets the caption.
        val filePart = MultipartBody.Part.createFormData(
            "file", "photo.jpg", jpegBytes.toRequestBody("image/jpeg".toMediaType())
        )
        val dateBody = MultipartBody.Part.createFormData("photo_date", getDate())
        val privateBody = MultipartBody.Part.createFormData("is_private", "false")
        val captionBody = MultipartBody.Part.createFormData("caption", "")

        // Disabled while the request runs to prevent a second upload, and enabled again after the
        // reply or when there is no token.
        binding.btnUploadPhoto.isEnabled = false
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch run { binding.btnUploadPhoto.isEnabled = true }
            val resp = ApiClient.service.uploadPhoto(token, dateBody, privateBody, captionBody, filePart)
            binding.btnUploadPhoto.isEnabled = true

            if (resp.isSuccessful) {
                // The cached copy is removed so that loadPhoto downloads the new image instead of
                // showing the old one.
                PhotoCache.remove(this@EntriesListActivity, getDate())
                Toast.makeText(this@EntriesListActivity, R.string.photo_uploaded, Toast.LENGTH_SHORT).show()
                loadPhoto()
                showCaptionDialog("")
            } else {
                // At most 120 characters of the server's error text are added to the toast; if
                // reading it throws, the detail is left empty.
                val detail = try {
                    resp.errorBody()?.string()?.take(120) ?: ""
                } catch (_: Exception) { "" }
                Toast.makeText(
                    this@EntriesListActivity,
                    "${getString(R.string.error_photo_upload)} (код ${resp.code()}) $detail",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The text is prefilled and the cursor placed at its end.
     */
    private fun showCaptionDialog(prefill: String) {
        val input = EditText(this).apply {
            hint = getString(R.string.photo_caption_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            addTextChangedListener(AutoCapitalizeTextWatcher())
            setText(prefill)
            setSelection(text.length)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.photo_caption_title)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ ->
                saveCaption(input.text.toString())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * The caption is trimmed and cut to 200 characters before the PATCH; the toast reports only
     * whether the response succeeded.
     */
    private fun saveCaption(caption: String) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.patchPhoto(
                token, getDate(), UpdatePhotoRequest(caption = caption.trim().take(200))
            )
            Toast.makeText(
                this@EntriesListActivity,
                if (resp.isSuccessful) R.string.caption_saved else R.string.caption_not_saved,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showPhotoPrivateDialog() {
        val input = EditText(this).apply {
            hint = getString(R.string.photo_caption_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            addTextChangedListener(AutoCapitalizeTextWatcher())
        }
        val check = MaterialCheckBox(this).apply {
            text = getString(R.string.photo_private)
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is in raw pixels.
            setPadding(48, 16, 48, 8)
            addView(input)
            addView(check)
        }
        // The dialog opens at once with empty fields. Caption and privacy are filled in when the
        // info request returns, the caption only if nothing was typed yet. Until then, or if it
        // fails, OK changes nothing, so the defaults never overwrite the photo's own.
        var loaded = false
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getPhotoInfo(token, getDate())
            if (resp.isSuccessful) {
                val info = resp.body()
                // A null body or missing flag leaves the box unchecked.
                check.isChecked = info?.is_private == true
                if (input.text.isEmpty()) input.setText(info?.caption.orEmpty())
                loaded = true
            }
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.photo_private_title)
            .setView(layout)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (!loaded) return@setPositiveButton
                lifecycleScope.launch {
                    val token = session.currentToken() ?: return@launch
                    // The response is not checked; the cache entry is removed and the photo
                    // reloaded in every case.
                    ApiClient.service.patchPhoto(
                        token, getDate(),
                        UpdatePhotoRequest(is_private = check.isChecked, caption = input.text.toString().trim().take(200))
                    )
                    PhotoCache.remove(this@EntriesListActivity, getDate())
                    loadPhoto()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Scales so the longer side is at most 1600 px, then encodes JPEG at quality 85. Example:
     * 4000x3000 gives scale 0.4 and 1600x1200; 800x600 is kept as it is. Any exception gives null.
     */
    private fun convertToJpeg(raw: ByteArray): ByteArray? {
        return try {
            val bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.size) ?: return null
            val resized = if (bitmap.width > 1600 || bitmap.height > 1600) {
                val scale = 1600f / maxOf(bitmap.width, bitmap.height)
                // coerceAtLeast(1) keeps a very thin image from scaling to a zero width or height.
                val w = (bitmap.width * scale).toInt().coerceAtLeast(1)
                val h = (bitmap.height * scale).toInt().coerceAtLeast(1)
                Bitmap.createScaledBitmap(bitmap, w, h, true).also {
                    // createScaledBitmap may return the same bitmap, so the source is recycled
                    // only when a new one was made.
                    if (it != bitmap) bitmap.recycle()
                }
            } else bitmap

            val out = ByteArrayOutputStream()
            resized.compress(Bitmap.CompressFormat.JPEG, 85, out)
            if (resized != bitmap) resized.recycle()
            out.toByteArray()
        } catch (_: Exception) {
            null
        }
    }

    private fun readImageBytes(uri: Uri): ByteArray? {
        return try {
            // A null stream from the resolver, or any read exception, gives null.
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (_: Exception) {
            null
        }
    }

    private fun showEntryActions(entry: EntryResponse) {
        // The option order matches the indexes handled in the when below.
        val options = arrayOf(
            getString(if (entry.is_private) R.string.make_public else R.string.make_private),
            getString(R.string.delete)
        )
        AlertDialog.Builder(this)
            .setTitle(entry.content.take(50))
            .setItems(options) { _, which ->
                when (which) {
                    0 -> toggleEntryPrivate(entry)
                    1 -> deleteEntry(entry)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Sends the opposite of the flag captured at render time and reloads the list only when the
     * update succeeds.
     */
    private fun toggleEntryPrivate(entry: EntryResponse) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.updateEntry(
                token, entry.id, UpdateEntryRequest(is_private = !entry.is_private)
            )
            if (resp.isSuccessful) loadEntries()
        }
    }

    /**
     * Asks for confirmation before the DELETE request; the list reloads only on success.
     */
    private fun deleteEntry(entry: EntryResponse) {
        AlertDialog.Builder(this)
            .setMessage("Удалить запись?")
            .setPositiveButton("Удалить") { _, _ ->
                lifecycleScope.launch {
                    val token = session.currentToken() ?: return@launch
                    val resp = ApiClient.service.deleteEntry(token, entry.id)
                    if (resp.isSuccessful) loadEntries()
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun editEntry(entry: EntryResponse) {
        val input = EditText(this).apply { setText(entry.content) }
        AlertDialog.Builder(this)
            .setTitle("Редактировать запись")
            .setView(input)
            .setPositiveButton("Сохранить") { _, _ ->
                val newContent = input.text.toString().trim()
                // Text that is blank after trimming is ignored, so content is never replaced with
                // nothing.
                if (newContent.isNotEmpty()) {
                    lifecycleScope.launch {
                        val token = session.currentToken() ?: return@launch
                        val resp = ApiClient.service.updateEntry(
                            token, entry.id, UpdateEntryRequest(content = newContent)
                        )
                        if (resp.isSuccessful) loadEntries()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
