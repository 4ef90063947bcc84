/*
 * Carries reminder on/off state and timing in a serializable class.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * reminder_minute and reminder_interval default to 0 when not supplied.
 */
@Serializable data class ReminderSettings(val enabled: Boolean, val reminder_time: Int, val reminder_minute: Int = 0, val reminder_interval: Int = 0)
