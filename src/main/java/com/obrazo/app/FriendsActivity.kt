/*
 * Shows the signed-in user's friends and their incoming and outgoing friend requests as three
 * lists, all filled from one getFriends call. Every server call runs in lifecycleScope after
 * reading a token from SessionStore, and a missing token quietly ends that coroutine. Actions that
 * change friendships (use invite, accept, decline, remove) call load() when they finish, so the
 * lists are rebuilt from server state rather than edited in place. The adapters are inner classes,
 * so row taps call straight back into the activity's methods. Per-friend notification settings are
 * edited in a dialog built in code.
 */
package com.obrazo.app

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.FriendRequestItem
import com.obrazo.app.data.FriendUser
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdateNotificationSettings
import com.obrazo.app.data.UseInviteRequest
import com.obrazo.app.databinding.ActivityFriendsBinding
import kotlinx.coroutines.launch

class FriendsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFriendsBinding
    lateinit var session: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFriendsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        binding.btnCreateInvite.setOnClickListener { createInvite() }
        binding.btnUseInvite.setOnClickListener { showUseInviteDialog() }
        binding.btnHome.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                // Clearing the task leaves HomeActivity as the only activity in the stack, and
                // finish() ends this screen as well.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }

        load()
    }

    /**
     * Any early exit (no token, a non-success status or an empty body) leaves the views as they
     * were and shows no message. On the first call the screen keeps whatever the layout shows by
     * default.
     */
    fun load() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getFriends(token)
            if (!resp.isSuccessful) return@launch
            val body = resp.body() ?: return@launch
            render(body.friends, body.received_requests, body.sent_requests)
        }
    }

    /**
     * Each section's title and list are hidden together when its list is empty. Adapters are
     * replaced on every call, not updated. For example, with 2 friends, 0 received and 1 sent,
     * only the received section is hidden, and tvEmpty stays gone because not all three lists are
     * empty.
     */
    private fun render(friends: List<FriendUser>, received: List<FriendRequestItem>, sent: List<FriendRequestItem>) {
        binding.tvReceivedTitle.visibility = if (received.isEmpty()) View.GONE else View.VISIBLE
        binding.lvReceived.visibility = if (received.isEmpty()) View.GONE else View.VISIBLE
        binding.lvReceived.adapter = ReceivedAdapter(received)

        binding.tvSentTitle.visibility = if (sent.isEmpty()) View.GONE else View.VISIBLE
        binding.lvSent.visibility = if (sent.isEmpty()) View.GONE else View.VISIBLE
        binding.lvSent.adapter = SentAdapter(sent)

        binding.tvFriendsTitle.visibility = if (friends.isEmpty()) View.GONE else View.VISIBLE
        binding.lvFriends.visibility = if (friends.isEmpty()) View.GONE else View.VISIBLE
        binding.lvFriends.adapter = FriendsAdapter(friends)

        binding.tvEmpty.visibility =
            if (friends.isEmpty() && received.isEmpty() && sent.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun createInvite() {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.createInvite(token)
            if (!resp.isSuccessful) return@launch
            val code = resp.body()?.invite_code ?: ""
            // The dialog is built inside the coroutine after the response arrives. Copy and Share
            // both receive the same code string.
            AlertDialog.Builder(this@FriendsActivity)
                .setTitle(R.string.invite_your_code)
                .setMessage(code)
                .setPositiveButton(R.string.copy) { _, _ -> copyToClipboard(code) }
                .setNeutralButton(R.string.share) { _, _ -> shareInvite(code) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun copyToClipboard(code: String) {
        // "invite" is only the clip's label, and the code itself is the clip text.
        val clip = ClipData.newPlainText("invite", code)
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(clip)
        Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show()
    }

    private fun shareInvite(code: String) {
        // The code is appended to the end of a fixed share text. The chooser lets the user pick
        // the receiving app each time instead of using a default.
        val text = "Стань моим другом в «Гордости и радости»! Код: $code"
        val share = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
        startActivity(Intent.createChooser(share, getString(R.string.share)))
    }

    private fun showUseInviteDialog() {
        val input = EditText(this).apply { hint = getString(R.string.enter_code_hint) }
        AlertDialog.Builder(this)
            .setTitle(R.string.use_invite)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val code = input.text.toString().trim()
                // The input is trimmed first, so a code of only spaces sends no request.
                if (code.isNotEmpty()) useInvite(code)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun useInvite(code: String) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.useInvite(token, UseInviteRequest(code))
            // A message in the response body is shown whatever the status. Without one, the local
            // fallback depends on isSuccessful. load() runs afterwards in either case.
            val message = resp.body()?.message ?: if (resp.isSuccessful) "Готово" else "Не удалось применить код"
            Toast.makeText(this@FriendsActivity, message, Toast.LENGTH_LONG).show()
            load()
        }
    }

    private fun acceptRequest(item: FriendRequestItem) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            // The response is not checked. load() refreshes the lists either way, so they show
            // what the server actually holds.
            ApiClient.service.acceptFriendRequest(token, item.request_id)
            load()
        }
    }

    private fun declineRequest(item: FriendRequestItem) {
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            ApiClient.service.declineFriendRequest(token, item.request_id)
            load()
        }
    }

    /**
     * The removal waits for the user to confirm. The prompt names the friend by first_name, then
     * username, and is left blank when both are null.
     */
    private fun removeFriend(friend: FriendUser) {
        AlertDialog.Builder(this)
            .setMessage("Удалить друга ${friend.first_name ?: friend.username ?: ""}?")
            .setPositiveButton(R.string.remove_friend) { _, _ ->
                lifecycleScope.launch {
                    val token = session.currentToken() ?: return@launch
                    ApiClient.service.removeFriend(token, friend.id)
                    load()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openFriendDiary(friend: FriendUser) {
        startActivity(Intent(this, FriendDiaryActivity::class.java).apply {
            putExtra("friend_id", friend.id)
            // FriendDiaryActivity receives the id under "friend_id" and a display name under
            // "friend_name", with a generic word as the last fallback.
            putExtra("friend_name", friend.first_name ?: friend.username ?: "друг")
        })
    }

    /**
     * The dialog opens at once with unchecked controls. The loaded flag connects the background
     * fetch to the OK handler, so only settings that were actually fetched and then edited are
     * sent back.
     */
    private fun showFriendSettingsDialog(friend: FriendUser) {
        val name = friend.first_name ?: friend.username ?: "друг"

        // Build a MaterialCheckBox + MaterialRadioButton layout programmatically
        val cbInstant = MaterialCheckBox(this).apply { text = getString(R.string.notify_instant) }
        val cbDigest  = MaterialCheckBox(this).apply { text = getString(R.string.notify_digest) }
        val rbSummary = MaterialRadioButton(this).apply { text = getString(R.string.format_summary) }
        val rbPreview = MaterialRadioButton(this).apply { text = getString(R.string.format_preview) }

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 16, 40, 8)
            addView(cbInstant)
            addView(cbDigest)
            addView(rbSummary)
            addView(rbPreview)
        }

        // Wire up radio group behaviour manually (radio buttons outside RadioGroup)
        rbSummary.setOnClickListener { rbPreview.isChecked = false }
        // Each radio button clears the other when clicked. Before anything is clicked or loaded,
        // both can be unchecked.
        rbPreview.setOnClickListener { rbSummary.isChecked = false }

        // Load current settings in the background while the dialog is shown; OK sends nothing until
        // they have loaded, so the defaults never overwrite them.
        var loaded = false
        lifecycleScope.launch {
            val token = session.currentToken() ?: return@launch
            val resp = ApiClient.service.getFriendNotificationSettings(token, friend.id)
            if (resp.isSuccessful) {
                resp.body()?.let { settings ->
                    cbInstant.isChecked = settings.instant_notifications
                    cbDigest.isChecked  = settings.daily_digest
                    // Any format value other than "preview" selects the summary option.
                    if (settings.notification_format == "preview") rbPreview.isChecked = true
                    else rbSummary.isChecked = true
                    // loaded is set only when a successful response also has a body. If the fetch
                    // fails, OK just closes the dialog without sending anything.
                    loaded = true
                }
            }
        }

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.friend_settings_title, name))
            .setView(container)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (!loaded) return@setPositiveButton
                // If neither radio button is checked, "summary" is sent.
                val format = if (rbPreview.isChecked) "preview" else "summary"
                lifecycleScope.launch {
                    val token = session.currentToken() ?: return@launch
                    ApiClient.service.updateFriendNotificationSettings(
                        token, friend.id,
                        UpdateNotificationSettings(cbInstant.isChecked, cbDigest.isChecked, format)
                    )
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // ───── Adapters ───────────────────────────────────────────────────────

    private inner class FriendsAdapter(val items: List<FriendUser>) : BaseAdapter() {
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): FriendUser = items[position]
        /**
         * Ids are just positions, so they do not follow a friend when the list changes.
         */
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows may be recycled. Because every listener below is set again on each call, a
            // reused row always acts on its current item.
            val row = convertView ?: LayoutInflater.from(this@FriendsActivity)
                .inflate(R.layout.item_friend, parent, false)
            val item = items[position]
            row.findViewById<TextView>(R.id.tvName).text =
                item.first_name ?: item.username ?: "ID ${item.id}"
            row.findViewById<View>(R.id.tvSettings).setOnClickListener {
                showFriendSettingsDialog(item)
            }
            row.setOnClickListener { openFriendDiary(item) }
            // Returning true consumes the long press, so the row's ordinary click, which opens the
            // diary, does not also fire.
            row.setOnLongClickListener { removeFriend(item); true }
            return row
        }
    }

    private inner class ReceivedAdapter(val items: List<FriendRequestItem>) : BaseAdapter() {
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): FriendRequestItem = items[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: LayoutInflater.from(this@FriendsActivity)
                .inflate(R.layout.item_friend_request, parent, false)
            val item = items[position]
            row.findViewById<TextView>(R.id.tvName).text =
                item.user.first_name ?: item.user.username ?: "ID ${item.user.id}"
            // Both buttons pass the whole request item, and the handlers use only its request_id.
            row.findViewById<Button>(R.id.btnAccept).setOnClickListener { acceptRequest(item) }
            row.findViewById<Button>(R.id.btnDecline).setOnClickListener { declineRequest(item) }
            return row
        }
    }

    private inner class SentAdapter(val items: List<FriendRequestItem>) : BaseAdapter() {
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): FriendRequestItem = items[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // simple_list_item_1 inflates to a single TextView, so the cast holds. A recycled view
            // that is not a TextView is ignored and a new row is inflated.
            val row = (convertView as? TextView) ?: LayoutInflater.from(this@FriendsActivity)
                .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
            val item = items[position]
            // The name uses the same fallback order as the other lists. The fixed suffix marks the
            // request as still awaiting an answer.
            row.text = "${item.user.first_name ?: item.user.username ?: "ID ${item.user.id}"} — ожидает"
            return row
        }
    }
}
