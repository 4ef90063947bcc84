/*
 * Polls the server for new notification items and posts them as system notifications. doWork reads
 * the token and push setting from SessionStore, fetches two lists on the IO dispatcher, drops
 * already-pushed ids and passes the rest to showNotifications, which calls notify per item. The
 * pushed-id set is the state shared across runs, and ids are recorded only after showing.
 */
package com.obrazo.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.NotificationItem
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationsPollerWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    companion object {
        const val UNIQUE_WORK = "pride_joy_notifications_poller"
        const val CHANNEL_ID = "pride_joy_notifications"
        const val POLL_INTERVAL_MINUTES = 15L
    }

    override suspend fun doWork(): Result {
        val store = SessionStore(applicationContext)
        // A signed-out or push-disabled user ends with success, not retry, so no backoff attempt
        // is scheduled.
        val token = store.currentToken() ?: return Result.success()
        if (!store.pushEnabled()) return Result.success()

        return withContext(Dispatchers.IO) {
            try {
                val pushedIds = store.pushedNotificationIds()
                val toShow = mutableListOf<NotificationItem>()

                val notifsResp = ApiClient.service.getNotifications(token)
                if (notifsResp.isSuccessful) {
                    // Reminders are taken only from the joy-of-day response below, so one reminder
                    // cannot be queued twice; a failed response just adds nothing.
                    toShow += notifsResp.body()?.notifications.orEmpty().filter { it.type != "reminder" }
                }

                val joyResp = ApiClient.service.getJoyOfDay(token)
                if (joyResp.isSuccessful) {
                    toShow += joyResp.body()?.notifications.orEmpty().filter { it.type == "reminder" }
                }

                // Ids are compared as strings, so id 42 is skipped when "42" is in pushedIds.
                val fresh = toShow.filter { it.id.toString() !in pushedIds }
                if (fresh.isEmpty()) return@withContext Result.success()

                showNotifications(fresh)
                // Every fresh id is recorded, including items skipped for a disabled push type or
                // a missing permission, so they are not offered again.
                store.markPushed(fresh.map { it.id })
                Result.success()
            } catch (e: Exception) {
                // Any exception leads to a retry, and since markPushed has not run, the same items
                // are candidates again.
                Result.retry()
            }
        }
    }

    private suspend fun showNotifications(items: List<NotificationItem>) {
        val store = SessionStore(applicationContext)
        items.forEach { item ->
            val pushType = if (item.type == "reminder") "joy_of_day" else "friends"
            if (!store.isPushTypeEnabled(pushType)) return@forEach

            val title = titleFor(item.type)
            // Only the first non-blank line becomes the text: "\n\nHello\nWorld" gives "Hello"; an
            // all-blank message falls back to itself.
            val body = item.message.lineSequence().firstOrNull { it.isNotBlank() } ?: item.message
            val activity = if (item.type == "reminder")
                JoyOfDayActivity::class.java else NotificationsActivity::class.java
            notify(applicationContext, item.id, title, body, activity)
        }
    }

    private fun titleFor(type: String): String =
        when (type) {
            "friend_activity" -> "Новые записи друга"
            "reminder" -> "Радость дня"
            "daily_digest" -> "Дайджест друзей"
            "friend_request" -> "Новый запрос на дружбу"
            "request_accepted" -> "Запрос принят"
            "request_declined" -> "Запрос отклонён"
            else -> "Pride & Joy"
        }

    private fun notify(context: Context, id: Int, title: String, body: String, activityClass: Class<*>) {
        // On Android 13 and later, without POST_NOTIFICATIONS the item is dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return

        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Уведомления Pride & Joy",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = "Записи друзей, радости дня и события" }
        // Repeating this is harmless; an existing channel with this id keeps its settings and only
        // has its name and description updated.
        manager.createNotificationChannel(channel)

        val open = Intent(context, activityClass).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
        )
        // The item id as request code gives each notification its own PendingIntent.
        val pi = PendingIntent.getActivity(
            context,
            id,
            open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        try {
            // Reusing the item id replaces any earlier notification with that id; a
            // SecurityException is ignored.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (_: SecurityException) {
        }
    }
}
