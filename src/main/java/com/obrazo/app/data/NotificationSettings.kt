/*
 * Serializable notification preferences: any field left out defaults to both switches on and the
 * "summary" format.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationSettings(
    val instant_notifications: Boolean = true,
    val daily_digest: Boolean = true,
    val notification_format: String = "summary",
)
