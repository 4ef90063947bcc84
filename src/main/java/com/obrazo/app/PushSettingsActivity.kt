package com.obrazo.app

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityPushSettingsBinding
import kotlinx.coroutines.launch

/**
 * Push settings: the master switch and the "friends" and "joy_of_day" types that
 * NotificationsPollerWorker checks.
 */
class PushSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPushSettingsBinding
    private lateinit var session: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPushSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.push_settings)
        session = SessionStore(this)

        binding.swMaster.setOnCheckedChangeListener { _, on -> updateTypeSwitches(on) }
        binding.btnSave.setOnClickListener { save() }

        lifecycleScope.launch {
            binding.swMaster.isChecked = session.pushEnabled()
            // With the master switch on, an empty set means every type is enabled, as
            // SessionStore.isPushTypeEnabled reads it.
            val types = session.pushTypes()
            val all = types.isEmpty() && binding.swMaster.isChecked
            binding.swFriends.isChecked = all || "friends" in types
            binding.swJoyOfDay.isChecked = all || "joy_of_day" in types
            updateTypeSwitches(binding.swMaster.isChecked)
        }
    }

    private fun updateTypeSwitches(masterOn: Boolean) {
        binding.swFriends.isEnabled = masterOn
        binding.swJoyOfDay.isEnabled = masterOn
    }

    private fun save() {
        val types = buildSet {
            if (binding.swFriends.isChecked) add("friends")
            if (binding.swJoyOfDay.isChecked) add("joy_of_day")
        }
        lifecycleScope.launch {
            // No type chosen turns push off, since SessionStore reads an empty set as every type.
            session.setPushEnabled(binding.swMaster.isChecked && types.isNotEmpty())
            session.setPushTypes(types)
            Toast.makeText(this@PushSettingsActivity, R.string.push_settings_saved, Toast.LENGTH_SHORT).show()
        }
    }
}
