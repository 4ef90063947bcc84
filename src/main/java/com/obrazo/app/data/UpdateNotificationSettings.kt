/*
 * Serializable notification-settings payload: both flags and the format string are nullable and
 * default to null, so each can be omitted.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateNotificationSettings(
    val instant_notifications: Boolean? = null,
    val daily_digest: Boolean? = null,
    val notification_format: String? = null
)
