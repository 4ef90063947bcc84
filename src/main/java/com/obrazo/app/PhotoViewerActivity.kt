package com.obrazo.app

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.PhotoCache
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityPhotoViewerBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen view of one date's photo with its caption, for the user's own photo or a friend's.
 */
class PhotoViewerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPhotoViewerBinding
    private lateinit var session: SessionStore
    /**
     * Stays empty when the intent has no "date" extra.
     */
    private var date = ""
    // 0 = self-view (use own cache + /photos endpoints); nonzero = friend's
    // photo (always fetched fresh, never cached).
    private var friendId = 0
    // What the user wants: visible (true) or hidden (false) on tap.
    private var captionManuallyVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionStore(this)
        date = intent.getStringExtra("date") ?: ""
        friendId = intent.getIntExtra("friend_id", 0)

        // A tap flips the user's preference; the zoom listener never changes it.
        binding.ivFullPhoto.setOnSingleTap {
            captionManuallyVisible = !captionManuallyVisible
            updateCaptionVisibility()
        }
        // Only hide the caption while zoomed in (so it doesn't obstruct the
        // zoomed-in photo), but restore whatever state the user manually set
        // once they zoom back out to the fit view.
        binding.ivFullPhoto.setOnZoomChanged { isZoomed ->
            if (isZoomed) {
                // Hides the view only and leaves captionManuallyVisible alone, so zooming out
                // restores the tapped state.
                binding.tvCaption.visibility = View.GONE
            } else {
                updateCaptionVisibility()
            }
        }

        loadPhoto()
        loadCaption()
    }

    /**
     * A blank or missing caption stays GONE whatever the user's preference.
     */
    private fun updateCaptionVisibility() {
        val hasText = !binding.tvCaption.text.isNullOrBlank()
        binding.tvCaption.visibility =
            if (hasText && captionManuallyVisible) View.VISIBLE else View.GONE
    }

    private fun loadPhoto() {
        binding.progress.visibility = View.VISIBLE

        // Self-view: instant load from cache if this date's photo is already
        // stored (see PhotoCache). Friend photos are never cached.
        if (friendId == 0) {
            // If the cached bytes don't decode, this falls through to the network fetch.
            PhotoCache.get(this, date)?.let { cached ->
                val bmp = BitmapFactory.decodeByteArray(cached, 0, cached.size)
                if (bmp != null) {
                    binding.ivFullPhoto.setImageBitmap(bmp)
                    binding.progress.visibility = View.GONE
                    // Skips the network request entirely on a decodable cache hit.
                    return
                }
            }
        }

        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val response = if (friendId != 0) {
                ApiClient.service.downloadFriendPhoto(token, friendId, date)
            } else {
                ApiClient.service.downloadPhoto(token, "/photos?date=$date")
            }
            // The finally closes the response body on every path, including decode failure.
            try {
                if (response.isSuccessful && response.body() != null) {
                    // Read the body fully off the main thread, then decode
                    // from the byte array.
                    val bytes = withContext(Dispatchers.IO) {
                        response.body()!!.bytes()
                    }
                    // Only self-view bytes are stored; friend photos skip the cache.
                    if (friendId == 0) {
                        PhotoCache.put(this@PhotoViewerActivity, date, bytes)
                    }
                    val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (bmp != null) {
                        binding.ivFullPhoto.setImageBitmap(bmp)
                    } else {
                        Toast.makeText(this@PhotoViewerActivity, R.string.no_photo_to_show, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@PhotoViewerActivity, R.string.no_photo_to_show, Toast.LENGTH_LONG).show()
                }
            } catch (_: java.io.IOException) {
                // A download cut off midway shows the same message as a missing photo.
                Toast.makeText(this@PhotoViewerActivity, R.string.no_photo_to_show, Toast.LENGTH_LONG).show()
            } finally {
                response.body()?.close()
            }
            // Reached after both success and failure responses.
            binding.progress.visibility = View.GONE
        }
    }

    private fun loadCaption() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            // Any exception or unsuccessful response becomes null, leaving the caption hidden.
            val text = try {
                val response = if (friendId != 0) {
                    ApiClient.service.getFriendPhotoInfo(token, friendId, date)
                } else {
                    ApiClient.service.getPhotoInfo(token, date)
                }
                if (response.isSuccessful) response.body()?.caption else null
            } catch (e: Exception) { null }

            // A missing caption is not an error: show whatever we got and
            // silently leave the caption view hidden otherwise.
            if (!text.isNullOrBlank()) {
                binding.tvCaption.text = text
                // A newly loaded caption resets to visible, overriding earlier taps.
                captionManuallyVisible = true
                updateCaptionVisibility()
            }
        }
    }
}
