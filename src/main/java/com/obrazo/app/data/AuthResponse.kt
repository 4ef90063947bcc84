/*
 * Serializable auth result with access token, nested user, and token type defaulting to "bearer"
 * when the JSON omits it.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val access_token: String,
    val token_type: String = "bearer",
    val user: UserResponse,
)
