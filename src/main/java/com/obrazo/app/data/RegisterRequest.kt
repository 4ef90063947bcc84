/*
 * Carries sign-up fields in a class kotlinx.serialization can encode and decode.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * username defaults to null, so callers may leave it out.
 */
@Serializable data class RegisterRequest(val login: String, val password: String, val first_name: String, val username: String? = null)
