/*
 * Checks that a cold start shows Home at level 0 and has already registered the reminder channel.
 */
package com.dranelia.goddessaira

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertNotNull
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun startShowsHomeAndCreatesTheChannel() {
        launch()
        compose.onNodeWithText("Current Level: 0 / 5").assertExists()
        // A null channel fails here, so the channel must exist before any reminder is posted.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("aira_channel"))
    }
}
