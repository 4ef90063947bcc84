/*
 * Serializable user record: only id is required, and other fields default to null when missing.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendUser(
    val id: Int,
    val login: String? = null,
    val telegram_id: Long? = null,
    val username: String? = null,
    val first_name: String? = null,
)
