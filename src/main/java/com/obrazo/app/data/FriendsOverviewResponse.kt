/*
 * Holds friends plus sent and received requests; each list decodes as empty when its key is
 * missing.
 */
package com.obrazo.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendsOverviewResponse(
    val friends: List<FriendUser> = emptyList(),
    val sent_requests: List<FriendRequestItem> = emptyList(),
    val received_requests: List<FriendRequestItem> = emptyList(),
)
