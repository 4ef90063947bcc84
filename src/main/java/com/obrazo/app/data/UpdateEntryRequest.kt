/*
 * Serializable entry update; content and is_private both default to null, so either may be left
 * unset.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateEntryRequest(
    val content: String? = null,
    val is_private: Boolean? = null,
)
