/*
 * Serializable request payload for creating entries; every field may be omitted and then falls
 * back to null or false.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateEntriesRequest(
    val text: String? = null,
    val categories: CategoriesInput? = null,
    val date: String? = null,
    val make_all_private: Boolean = false,
)
