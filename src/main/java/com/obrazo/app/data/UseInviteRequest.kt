/*
 * Serializable body holding one invite code, keyed as invite_code by its property name.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UseInviteRequest(
    val invite_code: String
)
