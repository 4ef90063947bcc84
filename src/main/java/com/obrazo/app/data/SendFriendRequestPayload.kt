/*
 * Serializable payload naming the receiver by integer id, encoded under the key receiver_id.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SendFriendRequestPayload(val receiver_id: Int)
