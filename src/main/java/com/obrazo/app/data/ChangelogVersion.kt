/*
 * Serializable changelog release record; only version is required, and the other fields default to
 * empty values.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChangelogVersion(
    val version: String,
    val date: String = "",
    val title: String = "",
    val items: List<String> = emptyList(),
)
