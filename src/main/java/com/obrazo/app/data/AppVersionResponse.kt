/*
 * Serializable holder for version name, numeric version code and APK URL; snake_case property
 * names are the JSON keys.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    val version: String,
    val version_code: Int,
    val apk_url: String,
)
