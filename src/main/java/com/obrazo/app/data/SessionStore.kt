/*
 * Keeps the signed-in session and per-user app settings in a Preferences DataStore reached through
 * context.dataStore. Some values are exposed as Flows, and others are read once with first().
 * Every write goes through dataStore.edit, so the changes made inside one lambda are applied
 * together. save and clear keep TokenHolder.token in step with the stored token, and init copies
 * the stored token into TokenHolder at startup. Ids for read, seen and pushed notifications are
 * stored as strings, so callers compare them with id.toString().
 */
package com.obrazo.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SessionStore(private val context: Context) {

    /**
     * These strings are the names the values are stored under, so renaming one makes the stored
     * value unreadable under the new key.
     */
    private object Keys {
        val TOKEN = stringPreferencesKey("access_token")
        val USER_ID = stringPreferencesKey("user_id")
        val LAST_SEEN_JOY = intPreferencesKey("last_seen_joy_id")
        val READ_NOTIFS = stringSetPreferencesKey("read_notification_ids")
        val LAST_SEEN_NOTIF = intPreferencesKey("last_seen_notification_id")
        val ONBOARDING_SHOWN = booleanPreferencesKey("onboarding_shown")
        val LAST_VERSION_CODE = intPreferencesKey("last_version_code")
        val API_MODE = stringPreferencesKey("api_mode")
        val PUSH_ENABLED = booleanPreferencesKey("push_enabled")
        val PUSH_TYPES = stringSetPreferencesKey("push_notification_types")
        // Set of notification IDs we've already fired a system push for.
        val PUSHED_NOTIF_IDS = stringSetPreferencesKey("pushed_notification_ids")
    }

    /**
     * Emits null when no token is stored. It re-emits on every preferences change, even when the
     * token itself has not changed.
     */
    val token: Flow<String?> = context.dataStore.data.map { it[Keys.TOKEN] }
    /**
     * Stored as a string because save converts the Int id with toString().
     */
    val userId: Flow<String?> = context.dataStore.data.map { it[Keys.USER_ID] }

    /** Highest joy_card id the user has seen. 0 when fresh. */
    val lastSeenJoyId: Flow<Int> = context.dataStore.data.map { it[Keys.LAST_SEEN_JOY] ?: 0 }

    /** Set of admin notification IDs the user has opened locally. */
    val readNotificationIds: Flow<Set<String>> = context.dataStore.data.map { it[Keys.READ_NOTIFS] ?: emptySet() }

    /** Highest admin notification id the user has seen. 0 when fresh. */
    val lastSeenNotificationId: Flow<Int> = context.dataStore.data.map { it[Keys.LAST_SEEN_NOTIF] ?: 0 }

    /**
     * TokenHolder is updated before the disk write, so the in-memory token changes before the edit
     * finishes.
     */
    suspend fun save(token: String, userId: Int) {
        TokenHolder.token = token
        context.dataStore.edit {
            it[Keys.TOKEN] = token
            it[Keys.USER_ID] = userId.toString()
        }
    }

    suspend fun saveLastSeenJoyId(id: Int) {
        context.dataStore.edit { it[Keys.LAST_SEEN_JOY] = id }
    }

    /**
     * Takes only the current value from the flow, so the caller does not keep collecting it.
     */
    suspend fun lastSeenJoyIdNow(): Int = lastSeenJoyId.first()

    /**
     * The read and the write happen inside one edit, so concurrent calls do not lose ids. Marking
     * an id twice leaves the set unchanged. For example, {"3"} plus 5 gives {"3","5"}.
     */
    suspend fun markNotificationRead(id: Int) {
        context.dataStore.edit {
            val current = it[Keys.READ_NOTIFS] ?: emptySet()
            it[Keys.READ_NOTIFS] = current + id.toString()
        }
    }

    suspend fun readNotificationIdsNow(): Set<String> = readNotificationIds.first()

    suspend fun saveLastSeenNotificationId(id: Int) {
        context.dataStore.edit { it[Keys.LAST_SEEN_NOTIF] = id }
    }

    suspend fun lastSeenNotificationIdNow(): Int = lastSeenNotificationId.first()

    /**
     * Removes the session and per-user tracking only. Onboarding, the last version code, the API
     * mode and the push settings survive a sign-out.
     */
    suspend fun clear() {
        TokenHolder.token = null
        context.dataStore.edit {
            it.remove(Keys.TOKEN)
            it.remove(Keys.USER_ID)
            it.remove(Keys.LAST_SEEN_JOY)
            it.remove(Keys.READ_NOTIFS)
            it.remove(Keys.LAST_SEEN_NOTIF)
            it.remove(Keys.PUSHED_NOTIF_IDS)
        }
    }

    suspend fun currentToken(): String? = token.first()

    /** Loads the stored token into the in-memory holder. */
    suspend fun init() {
        // Returns null when no token is stored, which also clears the holder.
        TokenHolder.token = currentToken()
    }

    // -------- Onboarding / version persistence --------

    suspend fun isOnboardingShown(): Boolean =
        context.dataStore.data.first()[Keys.ONBOARDING_SHOWN] ?: false

    suspend fun markOnboardingShown() {
        context.dataStore.edit { it[Keys.ONBOARDING_SHOWN] = true }
    }

    /**
     * Returns 0 when no version has been recorded yet.
     */
    suspend fun lastVersionCodeNow(): Int =
        context.dataStore.data.first()[Keys.LAST_VERSION_CODE] ?: 0

    suspend fun setLastVersionCode(code: Int) {
        context.dataStore.edit { it[Keys.LAST_VERSION_CODE] = code }
    }

    /** Defaults to "prod" when unset. */
    suspend fun apiMode(): String =
        context.dataStore.data.first()[Keys.API_MODE] ?: "prod"

    suspend fun setApiMode(mode: String) {
        context.dataStore.edit { it[Keys.API_MODE] = mode }
    }

    // -------- Push notification settings --------

    suspend fun pushTypes(): Set<String> =
        context.dataStore.data.first()[Keys.PUSH_TYPES] ?: emptySet()

    suspend fun setPushTypes(types: Set<String>) {
        context.dataStore.edit { it[Keys.PUSH_TYPES] = types }
    }

    /**
     * Push is treated as on until the user explicitly turns it off.
     */
    suspend fun pushEnabled(): Boolean =
        context.dataStore.data.first()[Keys.PUSH_ENABLED] ?: true

    suspend fun setPushEnabled(enabled: Boolean) {
        context.dataStore.edit { it[Keys.PUSH_ENABLED] = enabled }
    }

    /**
     * The master switch wins first, and an empty type set means every type is allowed. With types
     * {"joy"}, "joy" returns true and "news" returns false, and with the switch off both return
     * false.
     */
    suspend fun isPushTypeEnabled(type: String): Boolean {
        if (!pushEnabled()) return false
        val enabled = pushTypes()
        if (enabled.isEmpty()) return true
        return type in enabled
    }

    // -------- Pushed notification tracking (deduplication) --------

    suspend fun pushedNotificationIds(): Set<String> =
        context.dataStore.data.first()[Keys.PUSHED_NOTIF_IDS] ?: emptySet()

    /**
     * An empty input skips the write entirely. Otherwise the new ids are merged into the stored
     * set as strings.
     */
    suspend fun markPushed(ids: Collection<Int>) {
        if (ids.isEmpty()) return
        context.dataStore.edit {
            val current = it[Keys.PUSHED_NOTIF_IDS] ?: emptySet()
            val updated = current.toMutableSet()
            for (id in ids) updated.add(id.toString())
            it[Keys.PUSHED_NOTIF_IDS] = updated
        }
    }

    /**
     * Only the pushed-id set is removed, so ids that were already pushed can be pushed again
     * afterwards.
     */
    suspend fun clearPushedHistory() {
        context.dataStore.edit { it.remove(Keys.PUSHED_NOTIF_IDS) }
    }
}
