/*
 * Holds four serializable entry lists, and any list missing from the input decodes as empty.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ParseResponse(
    val pride: List<EntryItem> = emptyList(),
    val joy: List<EntryItem> = emptyList(),
    val event: List<EntryItem> = emptyList(),
    val thought: List<EntryItem> = emptyList(),
)
