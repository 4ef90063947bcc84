/*
 * Serializable outcome pairing a success flag and message with an optional inviter.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UseInviteResponse(
    val success: Boolean,
    val message: String,
    val inviter: FriendUser? = null
)
