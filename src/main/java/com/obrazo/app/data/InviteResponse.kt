/*
 * Carries an invite code and its share text, serialized under the snake_case property names as
 * keys.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class InviteResponse(
    val invite_code: String,
    val share_text: String,
)
