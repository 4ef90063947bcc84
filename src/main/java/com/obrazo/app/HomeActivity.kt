/*
 * Home screen: it opens the app's other screens, asks for notification permission on Android 13+,
 * and shows a greeting, two badges and the version label. onCreate binds the views and sets the
 * click handlers. It then starts three coroutines in lifecycleScope: loadProfile, refreshBadges
 * and maybeShowWhatsNew. onResume refreshes the badges again and checks for updates. SessionStore
 * holds the token, the last-seen notification and joy ids, and the last version code shown.
 * fetchChangelog feeds both the about dialog and the "what's new" dialog.
 */
package com.obrazo.app

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.ChangelogVersion
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdateManager
import com.obrazo.app.databinding.ActivityHomeBinding
import kotlinx.coroutines.launch

class HomeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHomeBinding
    /**
     * Assigned in onCreate before any launched coroutine reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: SessionStore

    // Запрос разрешения POST_NOTIFICATIONS (Android 13+); результат не используется.
    private val requestNotifPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        // Если разрешение на уведомления не выдано — запрашиваем его.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            requestNotifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        binding.btnLogout.setOnClickListener {
            // openLogin runs only after clear returns, and it clears the whole task.
            lifecycleScope.launch { session.clear(); openLogin() }
        }
        binding.btnEntries.setOnClickListener {
            startActivity(Intent(this, DiaryActivity::class.java))
        }
        binding.btnAddEntries.setOnClickListener {
            startActivity(Intent(this, AddEntriesActivity::class.java))
        }
        binding.btnFriends.setOnClickListener {
            startActivity(Intent(this, FriendsActivity::class.java))
        }
        binding.btnNotifications.setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
        }
        binding.btnJoyOfDay.setOnClickListener {
            startActivity(Intent(this, JoyOfDayActivity::class.java))
        }

        // The label falls back to "?" when the version name is null or the lookup throws. That
        // string then matches no changelog entry, so the about dialog shows the generic
        // about_changes text.
        val versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "?"
        } catch (_: Exception) { "?" }
        binding.tvVersion.text = getString(R.string.app_version_label, versionName)
        binding.tvVersion.setOnClickListener { showAboutDialog(versionName) }

        loadProfile()
        refreshBadges()
        maybeShowWhatsNew()
    }

    /** Диалог "О версии": changelog + кнопка "Проверить обновления". */
    private fun showAboutDialog(versionName: String) {
        lifecycleScope.launch {
            val versions = fetchChangelog()
            // Matches the changelog entry by exact version name.
            val current = versions.firstOrNull { it.version == versionName }
            val items = if (current != null && current.items.isNotEmpty())
                // Each item gets a bullet, with a blank line between items, e.g. ["A", "B"] gives
                // "• A\n\n• B".
                current.items.joinToString("\n\n") { "• $it" }
            else getString(R.string.about_changes)
            AlertDialog.Builder(this@HomeActivity)
                .setTitle(getString(R.string.about_title, versionName))
                .setMessage(items)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.check_updates) { _, _ ->
                    lifecycleScope.launch { UpdateManager.checkForUpdates(this@HomeActivity, true) }
                }
                .show()
        }
    }

    /** "Что нового": при открытии новой версии показываем её изменения один раз. */
    private fun maybeShowWhatsNew() {
        lifecycleScope.launch {
            val localCode = UpdateManager.localVersionCode(this@HomeActivity)
            val lastSeen = session.lastVersionCodeNow()
            // Example: with stored code 12 and installed 13, the dialog is tried; code 13 is then
            // saved, so later launches return here.
            if (lastSeen >= localCode) return@launch   // эта версия уже показана
            val versionName = try {
                packageManager.getPackageInfo(packageName, 0).versionName ?: ""
            } catch (_: Exception) { "" }
            val versions = fetchChangelog()
            val current = versions.firstOrNull { it.version == versionName }
                ?: versions.firstOrNull()
            if (current != null && current.items.isNotEmpty()) {
                AlertDialog.Builder(this@HomeActivity)
                    .setTitle(getString(R.string.whats_new_title, current.version))
                    .setMessage(current.items.joinToString("\n\n") { "• $it" })
                    .setPositiveButton(R.string.ok, null)
                    .show()
            }
            // The code is saved even when no dialog appeared (empty or failed changelog), so each
            // version code gets one attempt.
            session.setLastVersionCode(localCode)
        }
    }

    private suspend fun fetchChangelog(): List<ChangelogVersion> {
        return try {
            val resp = ApiClient.service.appChangelog()
            // A non-2xx response, a null body or any exception all give an empty list, which
            // callers treat as "no changelog".
            if (resp.isSuccessful) resp.body()?.versions ?: emptyList() else emptyList()
        } catch (_: Exception) { emptyList() }
    }

    override fun onResume() {
        super.onResume()
        // On first start this runs right after the call in onCreate as well.
        refreshBadges()
        // Проверка обновлений при возврате на экран.
        lifecycleScope.launch { UpdateManager.checkAndOfferUpdate(this@HomeActivity) }
    }

    private fun loadProfile() {
        lifecycleScope.launch {
            // Without a token the user is sent to login, and nothing is requested.
            val token = session.currentToken() ?: return@launch openLogin()
            val resp = ApiClient.service.me(token)
            // Only a refused request logs out; no connection (0) or a server error keeps the
            // session.
            if (resp.isSuccessful) {
                val user = resp.body()
                // The name falls back from first_name to login to an empty string.
                val name = user?.first_name ?: user?.login ?: ""
                binding.tvGreeting.text = "Привет, $name!"
            } else if (resp.code() in 400..499) {
                session.clear(); openLogin()
            }
        }
    }

    private fun refreshBadges() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            // Бейдж "Радости дня": новый пост автора отслеживаем по id уведомления (локально).
            val lastSeenJoy = session.lastSeenJoyIdNow()
            val joyResp = ApiClient.service.getJoyOfDay(token)
            if (joyResp.isSuccessful) {
                // An empty list or null body gives 0. The joy badge is a flag (0 or 1), not a
                // count, and is lit only when a newer id than the stored one exists.
                val latestJoyId = joyResp.body()?.notifications?.maxOfOrNull { it.id } ?: 0
                setBadge(binding.badgeJoy, if (latestJoyId > lastSeenJoy) 1 else 0)
            }
            // Бейдж "Уведомления": число непрочитанных — по локальному id последнего просмотренного.
            val resp = ApiClient.service.getNotifications(token)
            // On failure the notifications badge keeps whatever it showed before; a failed joy
            // call likewise leaves the joy badge as it was.
            if (!resp.isSuccessful) return@launch
            val all = resp.body()?.notifications ?: emptyList()
            val lastSeen = session.lastSeenNotificationIdNow()
            // Counts ids above the stored one, e.g. lastSeen 40 and ids 38, 41, 45 give 2. Reminders
            // are left out, as the notifications list leaves them out.
            val newCount = all.count { it.type != "reminder" && it.id > lastSeen }
            setBadge(binding.badgeNotif, newCount)
        }
    }

    private fun setBadge(badge: android.widget.TextView, count: Int) {
        // A zero or negative count hides the badge and leaves its old text in place.
        badge.visibility = if (count > 0) android.view.View.VISIBLE else android.view.View.GONE
        if (count > 0) {
            // Example: 150 shows "99+", 7 shows "7".
            badge.text = if (count > 99) "99+" else count.toString()
        }
    }

    internal fun openLogin() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back from login
            // cannot reach this screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
}
