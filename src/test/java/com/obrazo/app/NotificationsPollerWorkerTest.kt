/*
 * Tests the background notification poller. It checks that the app schedules the poller as unique
 * periodic work every 15 minutes. It also checks that each poll posts one notification per new
 * item, and only while the push settings allow it. poll() builds the worker directly from the
 * app's WorkManager parts and runs doWork to completion.
 */
package com.obrazo.app

import android.Manifest
import android.app.NotificationManager
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.obrazo.app.data.ApiClient
import com.obrazo.app.data.CreateEntriesRequest
import com.obrazo.app.data.ReminderSettings
import com.obrazo.app.data.SessionStore
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationsPollerWorkerTest : AppTestBase() {
    private fun poll() = runBlocking {
        val wm = WorkManagerImpl.getInstance(app)
        val tasks = wm.workTaskExecutor
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            Runnable::run, Dispatchers.Default, tasks, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, tasks), WorkForegroundUpdater(wm.workDatabase, wm.processor, tasks),
        )
        NotificationsPollerWorker(app, params).doWork()
    }

    @Test
    fun appSchedulesThePeriodicPoller() {
        val work = WorkManager.getInstance(app)
            .getWorkInfosForUniqueWork(NotificationsPollerWorker.UNIQUE_WORK).get()
        assertEquals(TimeUnit.MINUTES.toMillis(15), work.single().periodicityInfo?.repeatIntervalMillis)
    }

    @Test
    fun postsEachNewItemOnceAsPushSettingsAllow() {
        // Grants the permission up front so that posting is not blocked by its absence.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val (me, myId) = signUp()
        val (friend, friendId) = signUp("Борис", keep = false)
        synchronized(prod) { prod.friendships += setOf(myId, friendId) }
        val api = ApiClient.service
        val write = { runBlocking { api.createEntries(friend, CreateEntriesRequest("р. Солнце")) } }
        runBlocking {
            api.createEntries(me, CreateEntriesRequest("р. Море", date = LocalDate.now().minusDays(5).toString()))
            api.updateReminders(me, ReminderSettings(true, 0, 0, 0))
        }
        write()
        val manager = app.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager)
        // Maps each posted notification to the activity its tap opens.
        fun opened() = shown.allNotifications.map { shadowOf(it.contentIntent).savedIntent.component!!.className }

        // The first poll posts the joy reminder and the friend's entry, which open the joy and
        // notifications screens.
        poll()
        assertEquals(
            listOf(JoyOfDayActivity::class.java.name, NotificationsActivity::class.java.name),
            opened().sorted(),
        )
        manager.cancelAll()
        // A second poll with nothing new posts nothing, so items are not posted twice.
        poll()
        val store = SessionStore(app)
        // Limiting push to joy_of_day filters out the next friend entry. Turning push off filters
        // out the one after that, so nothing is shown at the end.
        runBlocking { store.setPushTypes(setOf("joy_of_day")) }
        write()
        poll()
        runBlocking { store.setPushTypes(emptySet()); store.setPushEnabled(false) }
        write()
        poll()
        assertEquals(emptyList<String>(), opened())
    }
}
