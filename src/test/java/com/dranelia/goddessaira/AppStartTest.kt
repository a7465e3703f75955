package com.dranelia.goddessaira

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsHomeAndCreatesTheChannel() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Current Level: 0 / 5").assertExists()
        val nm = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)!!
        assertNotNull(nm.getNotificationChannel("aira_channel"))
    }
}
