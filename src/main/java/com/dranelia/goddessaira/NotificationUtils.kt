/*
 * Registers the notification channel for reminders; callers run it before posting, and the id
 * string must equal the channelId the tests read from posted notifications.
 */
package com.dranelia.goddessaira

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationUtils {
    /** Creates the channel that AiraNotificationWorker posts to; creating it again changes nothing. */
    fun ensureChannel(context: Context) {
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id is the lookup key; AppStartTest checks that it exists after launch, so a
        // rename must change every poster and test together.
        mgr.createNotificationChannel(
            NotificationChannel("aira_channel", "Tribute reminders", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
