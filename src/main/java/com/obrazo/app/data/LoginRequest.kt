/*
 * Pairs a login with a password, serialized under those same property names as keys.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val login: String,
    val password: String,
)
