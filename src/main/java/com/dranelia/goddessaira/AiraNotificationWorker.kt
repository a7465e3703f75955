/*
 * Builds and posts one notification each time it runs. It makes sure the channel exists, wraps a
 * fixed web address in a view intent, and reads title and body from the input data, falling back
 * to defaults. Tapping the notification opens the address and dismisses it. Scheduler enqueues
 * this worker with the same "title" and "body" keys.
 */
package com.dranelia.goddessaira

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

class AiraNotificationWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    override fun doWork(): Result {
        // Prepare notification
        NotificationUtils.ensureChannel(applicationContext)

        val url = "https://throne.com/nova_example"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The remainder of the millis by Int.MAX_VALUE always fits in a non-negative Int, so each
        // run gets its own request code and its own pending intent.
        val pi = PendingIntent.getActivity(
            applicationContext,
            (System.currentTimeMillis() % Int.MAX_VALUE).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = inputData.getString("title") ?: "Queen Nova"
        val body = inputData.getString("body") ?: "Queen Nova calls: send now."

        // On Android 8 and later a notification needs an existing channel with this id, which is
        // why ensureChannel is called first.
        val n = NotificationCompat.Builder(applicationContext, "aira_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build()

        val mgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A time-based id means each run adds a new notification rather than replacing the last
        // one.
        mgr.notify((System.currentTimeMillis() % Int.MAX_VALUE).toInt(), n)
        return Result.success()
    }
}
