/*
 * Groups entry responses into four serializable lists; any list missing from decoded input
 * defaults to empty.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class EntriesByDateResponse(
    val pride: List<EntryResponse> = emptyList(),
    val joy: List<EntryResponse> = emptyList(),
    val event: List<EntryResponse> = emptyList(),
    val thought: List<EntryResponse> = emptyList()
)
