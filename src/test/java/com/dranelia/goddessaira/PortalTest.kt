/*
 * Covers the tribute portal, where codes raise the level one step at a time and a date picker
 * schedules that day's reminders. verify clears the code field, types and presses Verify, then the
 * tests read the level from LevelPrefs and the messages from the screen or toasts. Refused codes
 * leave the level alone. pickDate drives the Material date picker month by month. The scheduled
 * work is then read back from WorkManager by its per-day tag.
 */
package com.dranelia.goddessaira

import android.Manifest
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dranelia.goddessaira.data.LevelPrefs
import com.dranelia.goddessaira.data.VNPrefs
import com.dranelia.goddessaira.domain.PATREON_LINKS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

class PortalTest : AppTest() {
    /**
     * Every portal test starts on Home at the given level and then navigates through the drawer.
     */
    private fun openPortal(level: Int = 0) = launch(level).also { goTo("Tribute Portal") }

    /**
     * The field is found by its label, which reads "Code for level N / 5" below the maximum.
     */
    private fun verify(code: String) {
        compose.onNode(hasText("Code for level", substring = true)).performTextClearance()
        // An empty code only clears the field, so the empty-input refusal is what gets reached.
        if (code.isNotEmpty()) compose.onNode(hasText("Code for level", substring = true)).performTextInput(code)
        compose.onNodeWithText("Verify").performClick()
    }

    @Test
    fun rightCodeRaisesTheLevel() {
        openPortal()
        verify("level__1")
        compose.onNodeWithText("Level: 1 / 5").assertExists()
        compose.onNodeWithText("Code for level 2 / 5").assertExists()
        assertEquals(1, LevelPrefs.get(app))
        assertEquals("chapter_1", VNPrefs.getNode(app))
        assertEquals("Code for level 1 entered", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachRefusalShowsItsOwnMessageAndChangesNothing() {
        openPortal(level = 1)
        mapOf(
            "" to "Enter the code first",
            "nope" to "Invalid code.",
            "level__1" to "This code was already used at a previous step.",
            "l3v3l_3_aira" to "This code belongs to a later step (#3). Enter codes in order.",
        ).forEach { (code, message) ->
            verify(code)
            compose.onNodeWithText(message).assertExists()
            assertEquals(1, LevelPrefs.get(app))
        }
        compose.onNodeWithText("Level: 1 / 5").assertExists()
    }

    @Test
    fun atTheMaximumEveryCodeIsRefusedAndTheLinkIsHidden() {
        // At level 5 the field label changes, so it's found by that text, and any code gets the
        // maximum-level message.
        openPortal(level = 5)
        compose.onNodeWithText("All levels unlocked").performTextInput("level_code_aira_5")
        compose.onNodeWithText("Verify").performClick()
        compose.onNodeWithText("You are already at the maximum level.").assertExists()
        compose.onNodeWithText("Get the code for the next level").assertDoesNotExist()
    }

    @Test
    fun helpAndTheNextLevelLink() {
        openPortal(level = 2)
        compose.onNodeWithText("Get the code for the next level").performClick()
        // At level 2 the link opened is the one at index 2, so the list is indexed by current
        // level.
        assertEquals(PATREON_LINKS[2], nextStarted()!!.dataString)

        // With activity checking on, no app handles the view intent, and the portal shows its
        // fallback message instead of crashing.
        shadowOf(app).checkActivities(true)
        compose.onNodeWithText("Get the code for the next level").performClick()
        compose.onNodeWithText("No app found to open the link").assertExists()

        compose.onNodeWithText("Help").performClick()
        assertEquals("Enter the code from your tier post", ShadowToast.getTextOfLatestToast())
    }

    private fun pickDate(date: LocalDate) {
        // The button reads "Choose tribute date" until a date is saved and "Tribute date: ..."
        // afterwards, so both are matched.
        compose.onNode(hasText("Choose tribute date") or hasText("Tribute date:", substring = true)).performClick()
        // Pages forward from the current month; if today is 31 Jan and the target is 1 Feb, that's
        // one click, and for a date in this month it's none.
        repeat(ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.from(date)).toInt()) {
            compose.onNodeWithContentDescription("Change to next month").performClick()
        }
        // The picker labels each day cell with this full US-English date, e.g. "Monday, March 1,
        // 2027".
        val label = date.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))
        compose.onNode(hasText(label, substring = true)).performClick()
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
    }

    /**
     * Each day's reminders share a tag built from the ISO date, which is how they're listed and
     * cancelled.
     */
    private fun work(date: LocalDate): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosByTag("AIRA_DAY_$date").get()

    @Test
    fun choosingATributeDateSavesItAndSchedulesThatDay() {
        // Swaps in the synchronous test WorkManager before the app uses it, so enqueued work can
        // be inspected.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        openPortal()
        val first = LocalDate.now().plusDays(1)
        val second = first.plusDays(1)

        pickDate(first)
        scenario.onActivity {
            // Picking a date asks for the notification permission.
            assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
        assertEquals(first, AiraPrefs.get(app))
        // Tomorrow is entirely in the future, so all five of the day's reminders are enqueued.
        assertEquals(5, work(first).count { it.state == WorkInfo.State.ENQUEUED })
        compose.onNodeWithText("Tribute date: $first").assertExists()

        pickDate(second)
        assertEquals(second, AiraPrefs.get(app))
        // A new date cancels every reminder of the old one before scheduling the new day.
        assertTrue(work(first).all { it.state == WorkInfo.State.CANCELLED })
        assertEquals(5, work(second).count { it.state == WorkInfo.State.ENQUEUED })

        scenario.close()
        // The relaunch shows that the date came back from AiraPrefs rather than from screen state.
        openPortal()
        compose.onNodeWithText("Tribute date: $second").assertExists()
    }
}
