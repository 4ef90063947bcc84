/*
 * Holds one friend request decoded with kotlinx.serialization, pairing request_id with a nested
 * FriendUser; created_at may be omitted.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequestItem(
    val request_id: Int,
    val user: FriendUser,
    val created_at: String? = null,
)
