/*
 * Serializable wrapper for changelog versions; a missing versions field decodes as an empty list.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ChangelogResponse(
    val versions: List<ChangelogVersion> = emptyList(),
)
