/*
 * Groups entry items into four serializable category lists, so callers always get a list for each
 * category.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * A category missing from decoded input becomes an empty list, not an error.
 */
@Serializable
data class CategoriesInput(
    val pride: List<EntryItem> = emptyList(),
    val joy: List<EntryItem> = emptyList(),
    val event: List<EntryItem> = emptyList(),
    val thought: List<EntryItem> = emptyList(),
)
