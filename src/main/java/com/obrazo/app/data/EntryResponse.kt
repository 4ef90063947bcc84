/*
 * Holds one entry decoded with kotlinx.serialization; date and created_at become null when the
 * input leaves them out.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class EntryResponse(
    val id: Int,
    val type: String,
    val content: String,
    val date: String? = null,
    val is_private: Boolean,
    val created_at: String? = null,
)
