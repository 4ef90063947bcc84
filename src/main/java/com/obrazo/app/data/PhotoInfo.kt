/*
 * Describes one dated photo: whether it exists, its privacy flag and its caption.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PhotoInfo(val exists: Boolean, val is_private: Boolean = false, val caption: String? = null)
