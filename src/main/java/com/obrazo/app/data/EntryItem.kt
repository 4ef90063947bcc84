/*
 * Serializable entry with text content and a privacy flag defaulting to false.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class EntryItem(
    val content: String,
    val is_private: Boolean = false
)
