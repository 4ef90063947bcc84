/*
 * Serializable outcome of a request response; sender_name defaults to null, so decoding accepts
 * input without it.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RespondRequestResult(val success: Boolean, val message: String, val sender_name: String? = null)
