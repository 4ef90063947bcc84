/*
 * Serializable photo-update payload whose privacy flag and caption are both nullable and default
 * to null.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePhotoRequest(
    val is_private: Boolean? = null,
    val caption: String? = null
)
