/*
 * Routes app start once SessionStore.init finishes. It opens onboarding if that has not been shown
 * yet. Otherwise it opens login when no token is stored, or home when one is, and then closes
 * itself.
 */
package com.obrazo.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.SessionStore
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = SessionStore(this)
        lifecycleScope.launch {
            // init must finish before the onboarding flag and the token are read.
            session.init()
            if (!session.isOnboardingShown()) {
                startActivity(Intent(this@MainActivity, OnboardingActivity::class.java))
                finish()
                return@launch
            }
            val destination = when {
                session.currentToken() == null -> LoginActivity::class.java
                else -> HomeActivity::class.java
            }
            startActivity(Intent(this@MainActivity, destination).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }
    }
}
