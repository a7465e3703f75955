package com.dranelia.goddessaira

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationUtils {
    const val CHANNEL_ID = "aira_channel"

    /** Creates the channel that AiraNotificationWorker posts to; creating it again changes nothing. */
    fun ensureChannel(context: Context) {
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Tribute reminders", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
