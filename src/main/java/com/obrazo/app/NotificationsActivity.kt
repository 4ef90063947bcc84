/*
 * Shows the signed-in user's notification feed from the server, hides reminders, and lets the user
 * mark items read on the device, delete them or clear them. load fetches the list, restores the
 * read ids kept in SessionStore, records the highest id as last seen and installs a fresh adapter.
 * Deletion and clearing call the server, then either reload or empty the list. The inner adapter
 * draws each row from the activity's items and readIds, starts photo downloads and sends taps and
 * long presses back to the activity. Each server call first needs a session token and does nothing
 * without one.
 */
package com.obrazo.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.NotificationItem
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityNotificationsBinding

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

class NotificationsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNotificationsBinding
    private lateinit var session: SessionStore
    /**
     * The filtered list from the last successful load. Every adapter is built over it, and
     * onClearClick matches readIds against it.
     */
    private var items = listOf<NotificationItem>()
    /**
     * Replaced as a whole on each load. The adapter checks it at bind time, so a change shows only
     * after notifyDataSetChanged or a new adapter.
     */
    private var readIds = mutableSetOf<Int>()   // локальные прочитанные

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        // Кнопка очистки
        binding.btnClear.setOnClickListener { onClearClick() }

        binding.btnPushSettings.setOnClickListener {
            startActivity(Intent(this, PushSettingsActivity::class.java))
        }

        binding.btnHome.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK empties the back stack, so HomeActivity is left as the
                // only screen and finish drops this one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }

        load()
    }

    // Очистка прочитанных
    private fun onClearClick() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch

            // Удаляем все локально прочитанные с сервера
            val toDelete = items.filter { it.id in readIds }
            // Read items take priority. With items 1, 2, 3 and readIds {2, 9}, only 2 is deleted,
            // and 9 is ignored because it is not listed.
            if (toDelete.isNotEmpty()) {
                // Each delete's failure is swallowed on its own, so the reload shows whatever the
                // server still holds.
                toDelete.forEach { runCatching { ApiClient.service.deleteNotification(token, it.id) } }
                load(); return@launch
            }

            // Прочитанных нет — очищаем все уведомления на сервере
            val cleared = runCatching {
                ApiClient.service.clearNotifications(token)
            }.getOrNull()?.isSuccessful == true
            // A failed clear leaves the list as the server still holds it.
            if (!cleared) return@launch
            // Обновляем список
            items = emptyList()
            // The list is emptied on the device rather than reloaded, because a successful clear
            // means nothing is left to fetch.
            binding.lvNotifications.adapter = NotificationsAdapter(items)
            binding.tvEmpty.visibility = View.VISIBLE
            binding.lvNotifications.visibility = View.GONE
        }
    }

    private fun load() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getNotifications(token)
            // An unsuccessful response keeps the previous list and adapter on screen.
            if (!resp.isSuccessful) return@launch

            // A missing body counts as an empty feed.
            items = (resp.body()?.notifications ?: emptyList())
                .filter { it.type != "reminder" }   // напоминания в ленте не показываем

            // Восстанавливаем локальные прочитанные
            readIds = session.readNotificationIdsNow().mapNotNull { it.toIntOrNull() }.toMutableSet()

            // Запоминаем id последнего просмотренного уведомления
            val maxId = items.maxOfOrNull { it.id }
            if (maxId != null) session.saveLastSeenNotificationId(maxId)

            binding.lvNotifications.adapter = NotificationsAdapter(items)
            binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            binding.lvNotifications.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The value is reduced to its first 16 characters with a space turned into 'T', so seconds and
     * any zone suffix are dropped and only minute precision is parsed. Times from today or
     * yesterday get a relative label. Older ones show day and month without a year. Any
     * unparseable text is returned as it came.
     */
    private fun formatTime(createdAt: String?): String {
        if (createdAt.isNullOrBlank()) return ""
        return try {
            val dt = LocalDateTime.parse(
                createdAt.replace(' ', 'T').take(16),
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
            )
            // The parsed time is used without zone conversion and compared with the device's
            // current local date.
            val today = LocalDate.now()
            val date = dt.toLocalDate()
            val time = dt.format(DateTimeFormatter.ofPattern("HH:mm"))
            when {
                date == today       -> "Сегодня $time"
                date == today.minusDays(1) -> "Вчера $time"
                else               -> dt.format(DateTimeFormatter.ofPattern("dd.MM HH:mm"))
            }
        } catch (_: Exception) { createdAt }
    }

    /**
     * Triggered by a long press. The following load rebuilds both the list and readIds from the
     * server and the session.
     */
    private fun deleteNotification(item: NotificationItem) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            ApiClient.service.deleteNotification(token, item.id)
            load()
        }
    }

    /**
     * Called on every bind, so a scrolled row may start several downloads. Only the one whose URL
     * still matches the view's tag sets the image.
     */
    private fun loadPhoto(url: String, iv: android.widget.ImageView) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.downloadPhoto(token, url)
            val body = resp.body()
            try {
                if (resp.isSuccessful && body != null) {
                    // Reading the body is blocking network I/O, so it runs on the IO dispatcher
                    // and the decode and setImageBitmap happen back on the launching dispatcher.
                    val bytes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                        body.bytes()
                    }
                    val bmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // Undecodable bytes leave the image view as it was, and so does a row that now
                    // shows another item.
                    if (bmp != null && iv.tag == url) iv.setImageBitmap(bmp)
                }
            } catch (_: java.io.IOException) {
                // A download cut off midway leaves the image view as it was.
            } finally {
                // The body is closed whether the download succeeds, fails or throws.
                body?.close()
            }
        }
    }

    inner class NotificationsAdapter(val list: List<NotificationItem>) : BaseAdapter() {
        override fun getCount() = list.size
        override fun getItem(position: Int) = list[position]
        /**
         * Ids are positions, not notification ids.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when the list offers one, so every view field below must be
            // reset for the new item.
            val row = convertView ?: LayoutInflater.from(this@NotificationsActivity)
                .inflate(R.layout.item_notification, parent, false)
            val item = list[position]

            // Any unlisted type, including friend_photo, gets the default bell.
            row.findViewById<TextView>(R.id.tvIcon).text = when (item.type) {
                "friend_activity" -> "📝"
                "friend_request"  -> "👋"
                "request_accepted"-> "🎉"
                "request_declined"-> "😔"
                "daily_digest"    -> "📊"
                else              -> "🔔"
            }
            row.findViewById<TextView>(R.id.tvMessage).text = item.message
            row.findViewById<TextView>(R.id.tvTime).text = formatTime(item.created_at)

            // Прочитанное: другой фон и цвет текста
            val isRead = item.id in readIds
            // Click handlers go on rowRoot, so taps are handled there rather than by the list's
            // item click.
            val rowRoot = row.findViewById<android.widget.LinearLayout>(R.id.rowRoot)
            rowRoot.setBackgroundColor(
                if (isRead) ContextCompat.getColor(this@NotificationsActivity, R.color.notif_read_bg)
                else Color.TRANSPARENT
            )
            row.findViewById<TextView>(R.id.tvMessage).setTextColor(
                if (isRead) ContextCompat.getColor(this@NotificationsActivity, R.color.notif_read_text)
                else ContextCompat.getColor(this@NotificationsActivity, R.color.notif_unread_text)
            )

            // Фото
            val ivPhoto = row.findViewById<android.widget.ImageView>(R.id.ivPhoto)
            // A recycled row drops the previous item's photo, and the tag tells loadPhoto which
            // item the row shows now.
            ivPhoto.setImageDrawable(null)
            ivPhoto.tag = item.image_url
            if (item.image_url != null) {
                ivPhoto.visibility = View.VISIBLE
                loadPhoto(item.image_url, ivPhoto)
            } else {
                ivPhoto.visibility = View.GONE
            }

            // A row is marked read only once. The id goes into readIds at once for display, is
            // saved to the session in the background, and notifyDataSetChanged redraws the rows
            // with read colors.
            rowRoot.setOnClickListener {
                // Помечаем прочитанным локально (не удаляем с сервера)
                if (item.id !in readIds) {
                    readIds.add(item.id)
                    lifecycleScope.launch { session.markNotificationRead(item.id) }
                    notifyDataSetChanged()
                }
                // Переход к дневнику друга
                val relatedId = item.related_user_id
                // Only these two types with a related user open the friend's diary. The name is
                // passed empty, and the date is added only when the item has one.
                if ((item.type == "friend_activity" || item.type == "friend_photo") && relatedId != null) {
                    startActivity(
                        Intent(this@NotificationsActivity, FriendDiaryActivity::class.java)
                            .putExtra("friend_id", relatedId)
                            .putExtra("friend_name", "")
                            .also { i -> item.entry_date?.let { i.putExtra("date", it) } }
                    )
                }
            }
            rowRoot.setOnLongClickListener {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                deleteNotification(item); true
            }
            return row
        }
    }
}
