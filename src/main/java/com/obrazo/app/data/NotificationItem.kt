/*
 * Serializable notification record: id, type and message are required, and the other four fields
 * default to null when absent.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationItem(
    val id: Int,
    val type: String,
    val message: String,
    val related_user_id: Int? = null,
    val created_at: String? = null,
    val image_url: String? = null,
    val entry_date: String? = null,
)
