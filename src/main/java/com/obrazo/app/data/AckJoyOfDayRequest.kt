package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * The ids of the reminders being acknowledged; the property name is the JSON key.
 */
@Serializable
data class AckJoyOfDayRequest(
    val ids: List<Int>,
)
