/*
 * Serializable wrapper for a notification list; an absent notifications field decodes as an empty
 * list.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsResponse(
    val notifications: List<NotificationItem> = emptyList(),
)
