/*
 * Serializable body holding a single text value, which is required because it has no default.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ParseRequest(
    val text: String,
)
