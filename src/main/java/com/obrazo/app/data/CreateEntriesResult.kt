package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * Результат создания записей.
 */
@Serializable
data class CreateEntriesResult(
    val success: Boolean,
    val saved: Int,
    val stats: Map<String, Int> = emptyMap(),
    val date: String? = null,
)
