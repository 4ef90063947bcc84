/*
 * Signs a user in or registers a new account from one form, with a link that switches between the
 * two modes. submit checks the input locally, then calls the login or register endpoint in the
 * activity's lifecycle scope. When the response succeeds and has a body, the access token and user
 * id are saved to SessionStore and the home screen replaces the task. isRegisterMode is the shared
 * state that sets the labels in toggleMode and picks the request in submit.
 */
package com.obrazo.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.LoginRequest
import com.obrazo.app.data.RegisterRequest
import com.obrazo.app.data.SessionStore
import com.obrazo.app.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var session: SessionStore
    private var isRegisterMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        binding.tvSwitchMode.setOnClickListener { toggleMode() }
        binding.btnSubmit.setOnClickListener { submit() }
    }

    private fun toggleMode() {
        isRegisterMode = !isRegisterMode
        binding.tvModeTitle.text = getString(if (isRegisterMode) R.string.register_title else R.string.login_title)
        binding.btnSubmit.text = getString(if (isRegisterMode) R.string.register else R.string.login)
        binding.tvSwitchMode.text = getString(if (isRegisterMode) R.string.to_login else R.string.to_register)
        binding.tilConfirmPassword.visibility = if (isRegisterMode) View.VISIBLE else View.GONE
        // Clearing the confirm field on each switch stops text typed in an earlier register mode
        // from being checked against a new password.
        binding.etConfirmPassword.text?.clear()
    }

    private fun submit() {
        // The login is trimmed but the password is not, so spaces around the password count toward
        // it and toward its length.
        val login = binding.etLogin.text?.toString()?.trim().orEmpty()
        val password = binding.etPassword.text?.toString().orEmpty()

        if (login.isEmpty() || password.isEmpty()) {
            toast(R.string.error_fill_fields)
            return
        }
        // Passwords of 1 to 5 characters are rejected before any request is made; for example,
        // "abc12" fails.
        if (password.length < 6) {
            toast(R.string.error_short_password)
            return
        }
        if (isRegisterMode) {
            val confirmPassword = binding.etConfirmPassword.text?.toString().orEmpty()
            if (confirmPassword != password) {
                toast(R.string.error_password_mismatch)
                return
            }
        }

        // The button stays disabled until the response arrives, so a second tap cannot start a
        // parallel request.
        binding.progress.visibility = View.VISIBLE
        binding.btnSubmit.isEnabled = false

        lifecycleScope.launch {
            val response = if (isRegisterMode) {
                ApiClient.service.register(RegisterRequest(login, password, login))
            } else {
                ApiClient.service.login(LoginRequest(login, password))
            }

            binding.progress.visibility = View.GONE
            binding.btnSubmit.isEnabled = true

            val body = response.body()
            // A successful status with a null body is handled as a failure.
            if (response.isSuccessful && body != null) {
                session.save(body.access_token, body.user.id)
                openHome()
            } else {
                when {
                    // A code of 0 gets the network error message before the mode-specific message
                    // is chosen.
                    response.code() == 0 -> toast(R.string.error_network)
                    isRegisterMode -> toast(R.string.error_register)
                    else -> toast(R.string.error_auth)
                }
            }
        }
    }

    private fun openHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // Clearing the task removes this screen from the back stack, so pressing back does not
        // return to the form.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun toast(resId: Int) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show()
    }
}
