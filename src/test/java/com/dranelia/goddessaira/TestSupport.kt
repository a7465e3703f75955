/*
 * Shared Robolectric scaffolding for the UI tests. A test sets the level in LevelPrefs, launches
 * MainActivity with ActivityScenario and drives it through an empty Compose rule that attaches to
 * whatever activity is running. goTo opens the drawer and picks an item, and the @After closes the
 * last scenario. Tests that relaunch must close the earlier one themselves.
 */
package com.dranelia.goddessaira

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dranelia.goddessaira.data.LevelPrefs
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Re-read on every access, so it always gives the current test's application.
 */
val app: Application get() = ApplicationProvider.getApplicationContext()

/** The next activity that the app started, or null. */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Starts MainActivity as the launcher does, at the given level, and closes it after the test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule doesn't launch anything itself, and it finds the content of the activity
     * started by ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(level: Int = 0): ActivityScenario<MainActivity> {
        // Written before launch so screens read the level on their first composition.
        LevelPrefs.set(app, level)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        return scenario
    }

    // An activity left open (a focused text field, say) keeps Compose busy in the next test.
    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    /** Opens the drawer with the menu icon and chooses the item with this title. */
    fun goTo(title: String) {
        compose.onNodeWithContentDescription("Open Menu").performClick()
        // Requiring a click action keeps a drawer item from matching screen text with the same
        // title.
        compose.onNode(hasText(title) and hasClickAction()).performClick()
        // Waits for the drawer to close and the new screen to compose before the next query.
        compose.waitForIdle()
    }
}
