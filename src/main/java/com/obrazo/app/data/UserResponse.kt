/*
 * Models a user record for kotlinx.serialization, where only id is required and every other field
 * defaults to null.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val id: Int,
    val login: String? = null,
    val telegram_id: Long? = null,
    val username: String? = null,
    val first_name: String? = null,
    val created_at: String? = null
)
