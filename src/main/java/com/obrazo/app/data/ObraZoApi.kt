/*
 * Declares the Retrofit HTTP endpoints the app calls for accounts, diary entries, friends,
 * notifications, photos, reminder settings and app version info. Every method is a suspend
 * function returning a Retrofit Response, so callers check the status code and body themselves: a
 * non-2xx reply does not throw, though network failures still do. All calls except register,
 * login, appVersion and appChangelog take the Authorization header value as a plain string, which
 * Retrofit sends unchanged. Paths are relative and are resolved against the base URL of the
 * Retrofit instance that builds this interface.
 */
package com.obrazo.app.data

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ObraZoApi {
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @GET("auth/me")
    suspend fun me(@Header("Authorization") token: String): Response<UserResponse>

    /**
     * Dates travel as plain strings throughout this interface, both in responses like this one and
     * in the date query parameters, and the client enforces no format.
     */
    @GET("entries/dates")
    suspend fun getDates(@Header("Authorization") token: String): Response<List<String>>

    @GET("entries")
    suspend fun getEntries(
        @Header("Authorization") token: String,
        @Query("date") date: String
    ): Response<EntriesByDateResponse>

    @POST("entries/parse")
    suspend fun parse(@Header("Authorization") token: String, @Body body: ParseRequest): Response<ParseResponse>

    @POST("entries")
    suspend fun createEntries(
        @Header("Authorization") token: String,
        @Body body: CreateEntriesRequest
    ): Response<CreateEntriesResult>

    @PUT("entries/{id}")
    suspend fun updateEntry(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Body body: UpdateEntryRequest
    ): Response<EntryResponse>

    /**
     * A Unit body means any response content is discarded, so success can be read only from the
     * Response status.
     */
    @DELETE("entries/{id}")
    suspend fun deleteEntry(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Response<Unit>

    @GET("friends")
    suspend fun getFriends(@Header("Authorization") token: String): Response<FriendsOverviewResponse>

    @POST("friends/invite")
    suspend fun createInvite(@Header("Authorization") token: String): Response<InviteResponse>

    @POST("friends/invite/use")
    suspend fun useInvite(
        @Header("Authorization") token: String,
        @Body body: UseInviteRequest
    ): Response<UseInviteResponse>

    @POST("friends/requests")
    suspend fun sendFriendRequest(
        @Header("Authorization") token: String,
        @Body body: SendFriendRequestPayload
    ): Response<ActionResult>

    /**
     * Here the path id is the friend request's id, not the friend_id used by the
     * friends/{friend_id} calls; declineFriendRequest takes the same kind of id.
     */
    @POST("friends/requests/{id}/accept")
    suspend fun acceptFriendRequest(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Response<RespondRequestResult>

    @POST("friends/requests/{id}/decline")
    suspend fun declineFriendRequest(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Response<RespondRequestResult>

    @DELETE("friends/{friend_id}")
    suspend fun removeFriend(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int
    ): Response<Unit>

    @GET("friends/{friend_id}/dates")
    suspend fun getFriendDates(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int
    ): Response<List<String>>

    @GET("friends/{friend_id}/entries")
    suspend fun getFriendEntries(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int,
        @Query("date") date: String
    ): Response<EntriesByDateResponse>

    /**
     * Returns only the photo's metadata; the bytes come from downloadFriendPhoto with the same
     * friend_id and date.
     */
    @GET("friends/{friend_id}/photo/info")
    suspend fun getFriendPhotoInfo(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int,
        @Query("date") date: String
    ): Response<PhotoInfo>

    @GET("friends/{friend_id}/photo")
    @Streaming
    suspend fun downloadFriendPhoto(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int,
        @Query("date") date: String
    ): Response<ResponseBody>

    @GET("notifications")
    suspend fun getNotifications(@Header("Authorization") token: String): Response<NotificationsResponse>

    @DELETE("notifications/{id}")
    suspend fun deleteNotification(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Response<Unit>

    @DELETE("notifications")
    suspend fun clearNotifications(@Header("Authorization") token: String): Response<Unit>

    @GET("notifications/joy-of-the-day")
    suspend fun getJoyOfDay(@Header("Authorization") token: String): Response<NotificationsResponse>

    /**
     * The acknowledgement goes in the request body, and the reply is a NotificationsResponse, the
     * same type getJoyOfDay returns.
     */
    @POST("notifications/joy-of-the-day/ack")
    suspend fun ackJoyOfDay(
        @Header("Authorization") token: String,
        @Body body: AckJoyOfDayRequest
    ): Response<NotificationsResponse>

    @POST("notifications/device-token")
    suspend fun sendDeviceToken(
        @Header("Authorization") token: String,
        @Body body: DeviceTokenRequest
    ): Response<Unit>

    @GET("photos/info")
    suspend fun getPhotoInfo(
        @Header("Authorization") token: String,
        @Query("date") date: String
    ): Response<PhotoInfo>

    @Multipart
    @POST("photos")
    suspend fun uploadPhoto(
        @Header("Authorization") token: String,
        @Part photoDate: MultipartBody.Part,
        @Part isPrivate: MultipartBody.Part,
        @Part caption: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ): Response<ResponseBody>

    /**
     * The photo to change is chosen by the date query, not by an id in the path.
     */
    @PATCH("photos")
    suspend fun patchPhoto(
        @Header("Authorization") token: String,
        @Query("date") date: String,
        @Body body: UpdatePhotoRequest
    ): Response<PhotoInfo>

    @GET
    @Streaming
    suspend fun downloadPhoto(
        @Header("Authorization") token: String,
        @Url url: String
    ): Response<ResponseBody>

    @GET("settings/reminders")
    suspend fun getReminders(@Header("Authorization") token: String): Response<ReminderSettings>

    /**
     * The same ReminderSettings type is both sent and returned.
     */
    @PUT("settings/reminders")
    suspend fun updateReminders(
        @Header("Authorization") token: String,
        @Body body: ReminderSettings
    ): Response<ReminderSettings>

    /**
     * Sends no Authorization header, so it can be called before login.
     */
    @GET("app/version")
    suspend fun appVersion(): Response<AppVersionResponse>

    /**
     * Calling appChangelog() with no argument sends limit=10 through the Kotlin default value.
     */
    @GET("app/changelog")
    suspend fun appChangelog(@Query("limit") limit: Int = 10): Response<ChangelogResponse>

    @GET("friends/{friend_id}/notification-settings")
    suspend fun getFriendNotificationSettings(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int
    ): Response<NotificationSettings>

    /**
     * Takes an UpdateNotificationSettings body but returns the full NotificationSettings, the same
     * type getFriendNotificationSettings returns.
     */
    @PUT("friends/{friend_id}/notification-settings")
    suspend fun updateFriendNotificationSettings(
        @Header("Authorization") token: String,
        @Path("friend_id") friendId: Int,
        @Body body: UpdateNotificationSettings
    ): Response<NotificationSettings>
}
