/*
 * Schedules a day's reminders through WorkManager as one delayed one-time request per fixed local
 * hour. Each request has a unique name per date and hour. All of them share a date tag, so
 * cancelDay removes the whole day at once. Times are resolved in the system default zone, and
 * "now" comes from an injectable clock.
 */
package com.dranelia.goddessaira

import android.content.Context

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit

object Scheduler {

    private fun tagOf(date: LocalDate): String = "AIRA_DAY_$date"

    fun scheduleDay(
        context: Context,
        date: LocalDate,
        nowClock: Clock = Clock.systemDefaultZone()
    ) {
        val now = Instant.now(nowClock)
        val zone = ZoneId.systemDefault()
        val wm = WorkManager.getInstance(context)
        val tag = tagOf(date)

        // For today at 13:30, the hours 9 and 12 give non-positive delays and are skipped, so only
        // 15, 18 and 21 are enqueued.
        val notificationHours = listOf(9, 12, 15, 18, 21)

        for (hour in notificationHours) {
            val t = date.atTime(hour, 0).atZone(zone).toInstant()
            val delay = Duration.between(now, t).toMillis()
            if (delay <= 0) continue

            val data = Data.Builder()
                .putString("title", "Queen Nova")
                .putString("body", "Queen Nova calls: send now.")
                .build()

            val req = OneTimeWorkRequest.Builder(AiraNotificationWorker::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(tag)
                .build()

            // The name looks like "AIRA_DAY_<date>-15". With REPLACE, calling scheduleDay again
            // for the same date resets each slot instead of adding duplicates.
            wm.enqueueUniqueWork("$tag-$hour", ExistingWorkPolicy.REPLACE, req)
        }
    }

    fun cancelDay(context: Context, date: LocalDate) {
        val wm = WorkManager.getInstance(context)
        // Matches every request queued under that date's tag, whatever its hour.
        wm.cancelAllWorkByTag(tagOf(date))
    }
}
