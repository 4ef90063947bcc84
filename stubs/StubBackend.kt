// A stand-in for the app's backend, not the real server: a small in-memory HTTP server speaking
// the API of com.obrazo.app.data.ObraZoApi, used by the tests and the start command.
package stubs

import com.obrazo.app.data.AckJoyOfDayRequest
import com.obrazo.app.data.AppVersionResponse
import com.obrazo.app.data.AuthResponse
import com.obrazo.app.data.CategoriesInput
import com.obrazo.app.data.ChangelogResponse
import com.obrazo.app.data.ChangelogVersion
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.CreateEntriesResult
import com.obrazo.app.data.EntriesByDateResponse
import com.obrazo.app.data.EntryItem
import com.obrazo.app.data.EntryResponse
import com.obrazo.app.data.FriendRequestItem
import com.obrazo.app.data.FriendUser
import com.obrazo.app.data.FriendsOverviewResponse
import com.obrazo.app.data.InviteResponse
import com.obrazo.app.data.LoginRequest
import com.obrazo.app.data.NotificationItem
import com.obrazo.app.data.NotificationSettings
import com.obrazo.app.data.NotificationsResponse
import com.obrazo.app.data.ParseRequest
import com.obrazo.app.data.ParseResponse
import com.obrazo.app.data.PhotoInfo
import com.obrazo.app.data.RegisterRequest
import com.obrazo.app.data.ReminderSettings
import com.obrazo.app.data.RespondRequestResult
import com.obrazo.app.data.UpdateEntryRequest
import com.obrazo.app.data.UpdateNotificationSettings
import com.obrazo.app.data.UpdatePhotoRequest
import com.obrazo.app.data.UseInviteRequest
import com.obrazo.app.data.UseInviteResponse
import com.obrazo.app.data.UserResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer

/**
 * Listens on a free port of 127.0.0.1. Requests are served one at a time under a lock on this
 * object; the state below is plain public collections that tests may read.
 *
 * Entries text: markers at a line's start, in any number and order and in either case ("г." pride,
 * "р." joy, "с." event, "м." thought, "л." private), set the category and privacy of the rest of
 * the line. A line holding only markers passes them on to the next line with text, as the marker
 * buttons put each marker on its own line. Text without a category marker is a thought.
 *
 * Joy of the day: each GET makes at most one reminder, from the user's joy entry reminded least
 * recently (never reminded first, then the oldest), when the reminder settings say one is due.
 * GET notifications lists the user's notifications newest first, reminders included.
 */
class StubBackend(private val versionFile: File = File("stubs/app_version.json")) {
    data class User(
        val id: Int, val login: String, val password: String, val firstName: String,
        val username: String?, val createdAt: String,
    )
    data class Entry(
        val id: Int, val userId: Int, val type: String, var content: String, val date: String,
        var isPrivate: Boolean, val createdAt: String,
    )
    class Photo(val userId: Int, val date: String, val bytes: ByteArray, var isPrivate: Boolean, var caption: String?)
    data class FriendRequest(val id: Int, val fromId: Int, val toId: Int, val createdAt: String)
    /** acked is set for a reminder once the joy-of-the-day ack has taken it. */
    data class Notification(val userId: Int, val item: NotificationItem, var acked: Boolean = false)

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()
    val entries = mutableListOf<Entry>()
    /** At most one photo per user and date. */
    val photos = mutableListOf<Photo>()
    /** Invite code to the id of its owner. */
    val invites = mutableMapOf<String, Int>()
    val requests = mutableListOf<FriendRequest>()
    /** Each friendship is the set of its two user ids. */
    val friendships = mutableSetOf<Set<Int>>()
    val notifications = mutableListOf<Notification>()
    /** Keyed by (user, friend): what the user wants to hear about that friend. */
    val friendSettings = mutableMapOf<Pair<Int, Int>, NotificationSettings>()
    val reminderSettings = mutableMapOf<Int, ReminderSettings>()
    /** When each joy entry (by id) was last reminded, and when each user last got a reminder. */
    val remindedEntries = mutableMapOf<Int, LocalDateTime>()
    val lastReminder = mutableMapOf<Int, LocalDateTime>()
    var now: () -> LocalDateTime = { LocalDateTime.now() }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val ids = mutableMapOf<String, Int>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): String {
        val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private class HttpError(val status: Int, val detail: String) : Exception(detail)

    private class Reply(val status: Int, val bytes: ByteArray = ByteArray(0), val type: String = "application/json")

    private class Route(val method: String, val path: Regex, val auth: Boolean, val handle: Call.() -> Reply)

    private inner class Call(val exchange: HttpExchange, val groups: List<String>) {
        val body: ByteArray = exchange.requestBody.readBytes()
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split("&")
            .filter { "=" in it }
            .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=")) }
        val userId: Int by lazy {
            tokens[exchange.requestHeaders.getFirst("Authorization")] ?: throw HttpError(401, "Требуется вход")
        }
        val user: User get() = userById(userId)
        val id: Int get() = groups[0].toInt()

        inline fun <reified T> read(): T = json.decodeFromString(body.decodeToString())
        fun dateParam(): String = checkDate(query["date"] ?: throw HttpError(422, "Нужна дата"))

        /** The path's friend id, when that user is a friend of the caller. */
        fun pathFriend(): Int =
            id.takeIf { setOf(userId, it) in friendships } ?: throw HttpError(403, "Не в друзьях")
        fun ownEntry(): Entry =
            entries.firstOrNull { it.id == id && it.userId == userId } ?: throw HttpError(404, "Запись не найдена")
        fun settingsAbout(friendId: Int) = friendSettings[userId to friendId] ?: NotificationSettings()
        fun joys() = NotificationsResponse(
            notifications.filter { it.userId == userId && it.item.type == "reminder" && !it.acked }.map { it.item }
        )
    }

    private fun route(method: String, path: String, auth: Boolean = true, handle: Call.() -> Reply) =
        Route(method, Regex(path), auth, handle)

    private val routes = listOf(
        route("POST", "/auth/register", auth = false) {
            val r = read<RegisterRequest>()
            if (users.any { it.login == r.login }) throw HttpError(400, "Логин уже занят")
            val u = User(nextId("user"), r.login, r.password, r.first_name, r.username, stamp())
            users += u
            ok(AuthResponse(newToken(u.id), user = u.response()))
        },
        route("POST", "/auth/login", auth = false) {
            val r = read<LoginRequest>()
            val u = users.firstOrNull { it.login == r.login && it.password == r.password }
                ?: throw HttpError(401, "Неверный логин или пароль")
            ok(AuthResponse(newToken(u.id), user = u.response()))
        },
        route("GET", "/auth/me") { ok(user.response()) },

        route("GET", "/entries/dates") { ok(entries.filter { it.userId == userId }.dates()) },
        route("GET", "/entries") {
            val date = dateParam()
            ok(byCategory(entries.filter { it.userId == userId && it.date == date }))
        },
        route("POST", "/entries/parse") {
            with(parseText(read<ParseRequest>().text)) { ok(ParseResponse(pride, joy, event, thought)) }
        },
        route("POST", "/entries") {
            val r = read<CreateEntriesRequest>()
            val date = r.date?.let(::checkDate) ?: now().toLocalDate().toString()
            val c = r.text?.let(::parseText) ?: r.categories ?: CategoriesInput()
            val stats = linkedMapOf<String, Int>()
            val saved = listOf("pride" to c.pride, "joy" to c.joy, "event" to c.event, "thought" to c.thought)
                .flatMap { (type, items) ->
                    items.filter { it.content.isNotBlank() }.map {
                        val private = it.is_private || r.make_all_private
                        Entry(nextId("entry"), userId, type, it.content.trim(), date, private, stamp())
                    }.also { stats[type] = it.size }
                }
            entries += saved
            val shared = saved.count { !it.isPrivate }
            if (shared > 0) {
                notifyFriends(user, "friend_activity", "${user.name} добавил(а) $shared ${records(shared)}", date)
            }
            ok(CreateEntriesResult(saved.isNotEmpty(), saved.size, stats, date))
        },
        route("PUT", "/entries/(\\d+)") {
            val e = ownEntry()
            val r = read<UpdateEntryRequest>()
            r.content?.let { e.content = it }
            r.is_private?.let { e.isPrivate = it }
            ok(e.response())
        },
        route("DELETE", "/entries/(\\d+)") { entries -= ownEntry(); Reply(204) },

        route("GET", "/friends") {
            ok(FriendsOverviewResponse(
                friendsOf(userId).map { userById(it).friend() },
                requests.filter { it.fromId == userId }.map { it.item(it.toId) },
                requests.filter { it.toId == userId }.map { it.item(it.fromId) },
            ))
        },
        route("POST", "/friends/invite") {
            val code = UUID.randomUUID().toString().replace("-", "").take(8).uppercase()
            invites[code] = userId
            ok(InviteResponse(code, "Стань моим другом в «Гордости и радости»! Код: $code"))
        },
        // Refusals answer 200 with success = false: the app shows body().message only for a 2xx.
        route("POST", "/friends/invite/use") {
            val ownerId = invites[read<UseInviteRequest>().invite_code.trim().uppercase()]
                ?: return@route ok(UseInviteResponse(false, "Код не найден"))
            val refusal = when {
                ownerId == userId -> "Это ваш собственный код"
                setOf(userId, ownerId) in friendships -> "Вы уже друзья"
                requests.any { it.fromId == userId && it.toId == ownerId } -> "Запрос уже отправлен"
                else -> null
            }
            if (refusal != null) return@route ok(UseInviteResponse(false, refusal))
            val owner = userById(ownerId)
            requests += FriendRequest(nextId("request"), userId, ownerId, stamp())
            notify(ownerId, "friend_request", "${user.name} хочет добавить вас в друзья", userId)
            ok(UseInviteResponse(true, "Запрос в друзья отправлен: ${owner.name}", owner.friend()))
        },
        route("POST", "/friends/requests/(\\d+)/(accept|decline)") {
            val req = requests.firstOrNull { it.id == id && it.toId == userId }
                ?: throw HttpError(404, "Запрос не найден")
            val accept = groups[1] == "accept"
            requests -= req
            if (accept) friendships += setOf(req.fromId, userId)
            notify(
                req.fromId, if (accept) "request_accepted" else "request_declined",
                "${user.name} ${if (accept) "принял(а)" else "отклонил(а)"} ваш запрос в друзья", userId,
            )
            val message = if (accept) "Запрос принят" else "Запрос отклонён"
            ok(RespondRequestResult(true, message, userById(req.fromId).name))
        },
        route("DELETE", "/friends/(\\d+)") {
            if (!friendships.remove(setOf(userId, id))) throw HttpError(404, "Не в друзьях")
            Reply(204)
        },
        route("GET", "/friends/(\\d+)/dates") { ok(publicEntries(pathFriend()).dates()) },
        route("GET", "/friends/(\\d+)/entries") {
            val friendId = pathFriend()
            val date = dateParam()
            ok(byCategory(publicEntries(friendId).filter { it.date == date }))
        },
        route("GET", "/friends/(\\d+)/photo/info") {
            ok(photoOf(pathFriend(), dateParam())?.takeIf { !it.isPrivate }.info())
        },
        route("GET", "/friends/(\\d+)/photo") { jpeg(photoOf(pathFriend(), dateParam())?.takeIf { !it.isPrivate }) },
        route("GET", "/friends/(\\d+)/notification-settings") { ok(settingsAbout(pathFriend())) },
        route("PUT", "/friends/(\\d+)/notification-settings") {
            val friendId = pathFriend()
            val r = read<UpdateNotificationSettings>()
            val s = settingsAbout(friendId)
            val updated = NotificationSettings(
                r.instant_notifications ?: s.instant_notifications,
                r.daily_digest ?: s.daily_digest,
                r.notification_format ?: s.notification_format,
            )
            friendSettings[userId to friendId] = updated
            ok(updated)
        },

        route("GET", "/notifications") {
            val own = notifications.filter { it.userId == userId }.map { it.item }
            ok(NotificationsResponse(own.sortedByDescending { it.id }))
        },
        route("DELETE", "/notifications/(\\d+)") {
            if (!notifications.removeIf { it.userId == userId && it.item.id == id }) {
                throw HttpError(404, "Уведомление не найдено")
            }
            Reply(204)
        },
        route("DELETE", "/notifications") { notifications.removeIf { it.userId == userId }; Reply(204) },
        route("GET", "/notifications/joy-of-the-day") { remind(user); ok(joys()) },
        route("POST", "/notifications/joy-of-the-day/ack") {
            val acked = read<AckJoyOfDayRequest>().ids
            notifications.filter { it.userId == userId && it.item.id in acked }.forEach { it.acked = true }
            ok(joys())
        },

        route("POST", "/photos") {
            val boundary = exchange.requestHeaders.getFirst("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
                ?: throw HttpError(422, "Нужен multipart/form-data")
            val parts = mutableMapOf<String, ByteArray>()
            MultipartReader(Buffer().write(body), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())
                        ?.let { parts[it.groupValues[1]] = part.body.readByteArray() }
                }
            }
            val date = checkDate(parts["photo_date"]?.decodeToString() ?: throw HttpError(422, "Нужна дата"))
            val bytes = parts["file"]?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Нет файла")
            photos.removeIf { it.userId == userId && it.date == date }
            val private = parts["is_private"]?.decodeToString() == "true"
            val photo = Photo(userId, date, bytes, private, parts["caption"]?.decodeToString())
            photos += photo
            if (!photo.isPrivate) {
                val url = "/friends/$userId/photo?date=$date"
                notifyFriends(user, "friend_photo", "${user.name} добавил(а) фото", date, url)
            }
            ok(photo.info())
        },
        route("GET", "/photos") { jpeg(photoOf(userId, dateParam())) },
        route("GET", "/photos/info") { ok(photoOf(userId, dateParam()).info()) },
        route("PATCH", "/photos") {
            val photo = photoOf(userId, dateParam()) ?: throw HttpError(404, "Фото нет")
            val r = read<UpdatePhotoRequest>()
            r.is_private?.let { photo.isPrivate = it }
            r.caption?.let { photo.caption = it }
            ok(photo.info())
        },

        route("GET", "/settings/reminders") { ok(reminders(userId)) },
        route("PUT", "/settings/reminders") {
            val r = read<ReminderSettings>()
            if (r.reminder_time !in 0..23 || r.reminder_minute !in 0..59) {
                throw HttpError(422, "Время: часы 0–23, минуты 0–59")
            }
            reminderSettings[userId] = r
            ok(r)
        },

        route("GET", "/app/version", auth = false) {
            val v = version()
            ok(AppVersionResponse(v.text("version"), v.getValue("version_code").jsonPrimitive.int, APK_URL))
        },
        route("GET", "/app/changelog", auth = false) {
            val all = json.decodeFromJsonElement<List<ChangelogVersion>>(version()["changelog"] ?: JsonArray(emptyList()))
            ok(ChangelogResponse(all.take(query["limit"]?.toIntOrNull() ?: 10)))
        },
        route("GET", "/app/apk", auth = false) {
            val apk = File(versionFile.absoluteFile.parentFile, version().text("apk"))
            if (!apk.isFile) throw HttpError(404, "APK нет")
            Reply(200, apk.readBytes(), "application/vnd.android.package-archive")
        },
    )

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val reply = try {
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.path.matches(path) }
                ?: throw HttpError(404, "Не найдено")
            val call = Call(exchange, route.path.matchEntire(path)!!.groupValues.drop(1))
            synchronized(this) {
                if (route.auth) call.userId
                route.handle(call)
            }
        } catch (e: HttpError) {
            errorReply(e.status, e.detail)
        } catch (e: IllegalArgumentException) {
            errorReply(422, e.message ?: "Неверный запрос")
        } catch (e: Exception) {
            errorReply(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private inline fun <reified T> ok(value: T) = Reply(200, json.encodeToString(value).toByteArray())
    private fun errorReply(status: Int, detail: String) =
        Reply(status, json.encodeToString(mapOf("detail" to detail)).toByteArray())
    private fun jpeg(photo: Photo?) = Reply(200, photo?.bytes ?: throw HttpError(404, "Фото нет"), "image/jpeg")

    private fun parseText(text: String): CategoriesInput {
        val found = CATEGORIES.associateWith { mutableListOf<EntryItem>() }
        var type: String? = null
        var private = false
        for (raw in text.lines()) {
            var line = raw.trim()
            while (true) {
                val marker = MARKERS[line.take(2).lowercase()] ?: break
                if (marker == "private") private = true else type = marker
                line = line.drop(2).trim()
            }
            if (line.isEmpty()) continue
            found.getValue(type ?: "thought") += EntryItem(line, private)
            type = null
            private = false
        }
        val (pride, joy, event, thought) = CATEGORIES.map { found.getValue(it) }
        return CategoriesInput(pride, joy, event, thought)
    }

    /** Makes one reminder of a joy when enabled, at or after today's time, and the interval has passed. */
    private fun remind(u: User) {
        val s = reminders(u.id)
        val t = now()
        if (!s.enabled || t < t.toLocalDate().atTime(s.reminder_time, s.reminder_minute)) return
        val last = lastReminder[u.id]
        val due = last == null || (if (s.reminder_interval > 0) {
            !last.plusHours(s.reminder_interval.toLong()).isAfter(t)
        } else last.toLocalDate() != t.toLocalDate())
        if (!due) return
        val joy = entries.filter { it.userId == u.id && it.type == "joy" }
            .sortedWith(compareBy({ it.date }, { it.id }))
            .minByOrNull { remindedEntries[it.id] ?: LocalDateTime.MIN } ?: return
        remindedEntries[joy.id] = t
        lastReminder[u.id] = t
        val day = LocalDate.parse(joy.date).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        val image = photoOf(u.id, joy.date)?.let { "/photos?date=${joy.date}" }
        notify(u.id, "reminder", "Вспомните радость от $day: ${joy.content}", null, joy.date, image)
    }

    private fun notify(
        userId: Int, type: String, message: String, relatedUserId: Int?,
        entryDate: String? = null, imageUrl: String? = null,
    ) {
        notifications += Notification(userId, NotificationItem(
            id = nextId("notification"), type = type, message = message, related_user_id = relatedUserId,
            created_at = stamp(), image_url = imageUrl, entry_date = entryDate,
        ))
    }

    /** Tells each friend of the author who keeps instant notifications on for them. */
    private fun notifyFriends(author: User, type: String, message: String, date: String, imageUrl: String? = null) {
        friendsOf(author.id).filter { friendSettings[it to author.id]?.instant_notifications != false }
            .forEach { notify(it, type, message, author.id, date, imageUrl) }
    }

    private fun version(): JsonObject = json.parseToJsonElement(versionFile.readText()).jsonObject
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
    private fun nextId(kind: String): Int = ids.merge(kind, 1) { a, b -> a + b }!!
    private fun newToken(userId: Int) = UUID.randomUUID().toString().also { tokens[it] = userId }
    private fun stamp(): String = now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)
    private fun checkDate(s: String): String =
        try { LocalDate.parse(s).toString() } catch (_: Exception) { throw HttpError(422, "Неверная дата: $s") }

    private fun userById(id: Int) = users.first { it.id == id }
    private fun friendsOf(id: Int) = friendships.filter { id in it }.map { (it - id).single() }
    private fun publicEntries(userId: Int) = entries.filter { it.userId == userId && !it.isPrivate }
    private fun photoOf(userId: Int, date: String) = photos.firstOrNull { it.userId == userId && it.date == date }
    private fun reminders(userId: Int) = reminderSettings[userId] ?: ReminderSettings(true, 20, 0, 0)
    private fun List<Entry>.dates() = map { it.date }.distinct().sorted()
    private fun byCategory(list: List<Entry>): EntriesByDateResponse {
        fun of(type: String) = list.filter { it.type == type }.map { it.response() }
        return EntriesByDateResponse(of("pride"), of("joy"), of("event"), of("thought"))
    }

    private val User.name get() = firstName.ifBlank { login }
    private fun User.response() =
        UserResponse(id, login, username = username, first_name = firstName, created_at = createdAt)
    private fun User.friend() = FriendUser(id, login, username = username, first_name = firstName)
    private fun Entry.response() = EntryResponse(id, type, content, date, isPrivate, createdAt)
    private fun FriendRequest.item(otherId: Int) = FriendRequestItem(id, userById(otherId).friend(), createdAt)
    private fun Photo?.info() = PhotoInfo(this != null, this?.isPrivate ?: false, this?.caption)

    private companion object {
        const val APK_URL = "/app/apk"
        val CATEGORIES = listOf("pride", "joy", "event", "thought")
        val MARKERS = mapOf("г." to "pride", "р." to "joy", "с." to "event", "м." to "thought", "л." to "private")

        /** "запись", "записи" or "записей" for [n]. */
        fun records(n: Int) = when {
            n % 10 == 1 && n % 100 != 11 -> "запись"
            n % 10 in 2..4 && n % 100 !in 12..14 -> "записи"
            else -> "записей"
        }
    }
}
