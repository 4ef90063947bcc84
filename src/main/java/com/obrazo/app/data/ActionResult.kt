package com.obrazo.app.data

import kotlinx.serialization.Serializable

/**
 * Both fields are required, so decoding fails when either is missing.
 */
@Serializable
data class ActionResult(val success: Boolean, val message: String)
