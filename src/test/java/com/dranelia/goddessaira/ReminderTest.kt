/*
 * Calls Scheduler directly with a fixed clock to check the reminders for one day. It checks their
 * delays and fires one of them through the WorkManager test driver. The test then reads the
 * notification that AiraNotificationWorker posted and cancels the rest of the day.
 */
package com.dranelia.goddessaira

import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @Test
    fun scheduledReminderPostsItsNotificationAndCancelDayDropsTheRest() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // A fixed day with a fixed clock keeps the delays the same whatever the real date is.
        val day = LocalDate.of(2027, 3, 1)
        val zone = ZoneId.systemDefault()
        // The clock stands at 13:30 local time, so only reminders later that day can be scheduled.
        val at1330 = Clock.fixed(day.atTime(13, 30).atZone(zone).toInstant(), zone)

        Scheduler.scheduleDay(app, day, at1330)
        val wm = WorkManager.getInstance(app)
        val pending = wm.getWorkInfosByTag("AIRA_DAY_$day").get()
        assertEquals(3, pending.size)
        // Milliseconds over 3,600,000 gives hours: 1.5, 4.5 and 7.5 mean 15:00, 18:00 and 21:00.
        val delays = pending.map { it.initialDelayMillis / 3_600_000.0 }.sorted()
        assertEquals(listOf(1.5, 4.5, 7.5), delays)

        // Marks the delay as met, which runs that work at once; pending[0] is whichever entry came
        // first, not necessarily 15:00.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(pending[0].id)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("aira_channel", posted.channelId)
        assertEquals("Queen Nova", shadowOf(posted).contentTitle)
        assertEquals("Queen Nova calls: send now.", shadowOf(posted).contentText)
        assertEquals(R.mipmap.ic_launcher, posted.smallIcon.resId)
        // A tap on the notification opens a view intent to the sender's page.
        assertEquals("https://throne.com/nova_example", shadowOf(posted.contentIntent).savedIntent.dataString)

        Scheduler.cancelDay(app, day)
        val states = wm.getWorkInfosByTag("AIRA_DAY_$day").get().map { it.state }
        // Finished work keeps SUCCEEDED; cancelDay only cancels the two still waiting.
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(pending[0].id).get()!!.state)
        assertEquals(2, states.count { it == WorkInfo.State.CANCELLED })
    }
}
