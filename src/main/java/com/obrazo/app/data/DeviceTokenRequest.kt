package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * Запрос с токеном устройства.
 */
@Serializable
data class DeviceTokenRequest(
    val token: String,
)
